/*
 * Wrapper that Gson fills from the tutorials endpoint's "tutorials" JSON array.
 */
package com.pelvatro.keyboard.data.api

import com.google.gson.annotations.SerializedName
import com.pelvatro.keyboard.model.TutorialMovie

class TutorialMoviesResponse(
    @SerializedName("tutorials") val tutorials: List<TutorialMovie>
)
