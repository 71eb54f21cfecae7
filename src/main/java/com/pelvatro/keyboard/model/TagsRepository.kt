/*
 * Loads tags from the server for the user's language code and marks each tag whose id appears in
 * the saved selection. A non-success response, a missing body or any thrown error other than
 * cancellation falls back to unselected local names from PelvatroPOCDB.getTags(). Selections are
 * stored as a list of ids in userPreferences.
 */
package com.pelvatro.keyboard.model

import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.api.TagsApi
import com.pelvatro.keyboard.data.model.TagsResponse
import com.pelvatro.keyboard.util.LanguageCodeProvider

import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

class TagsRepository @Inject constructor(
    private val tagsApi: TagsApi,
    private val userPreferences: UserPreferences,
    private val languageProvider: LanguageCodeProvider
) {
    suspend fun getTags(): List<TagModel> =
        try {
            val languageCode = languageProvider.getLanguageCode(userPreferences)
            val response = tagsApi.getTags(languageCode)
            if (response.isSuccessful) {
                response.body()?.let { it.toDomainModel() ?: getLocalTags() } ?: getLocalTags()
            } else {
                getLocalTags()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            getLocalTags()
        }

    private fun getLocalTags(): List<TagModel> {
        return PelvatroPOCDB.getTags().toDomainModel()
    }


    private fun List<String>.toDomainModel() = map { tagName ->
        TagModel(
            id = "", //do tego miejsca wejdziemy tylko gdy nie uda się pobrać tagów z serwera, więc id bedzie puste
            name = tagName,
            isSelected = false
        )
    }

    private fun TagsResponse.toDomainModel(): List<TagModel> {
        // Selection is a membership test, so with saved ids 3 and 7 and server tags 3, 5 and 7,
        // tags 3 and 7 are selected.
        val selectedTagsIds = userPreferences.selectedTagsIds
        return tags.map { tag ->
            TagModel(
                id = tag.id,
                name = tag.name,
                isSelected = selectedTagsIds.contains(tag.id)
            )
        }
    }

    fun saveSelectedTags(tags: List<TagModel>) {
        // Only ids are stored, in list order, and local tags contribute empty strings, so saving
        // two of them stores "" twice.
        val tagsIds = tags.map { it.id }
        userPreferences.saveSelectedTagsIds(tagsIds)
    }


    fun clearSelectedTag() {
        userPreferences.clearSelectedTag()
    }

}
