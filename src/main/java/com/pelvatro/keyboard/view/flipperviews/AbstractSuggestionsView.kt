package com.pelvatro.keyboard.view.flipperviews

import android.content.Context
import android.util.AttributeSet
import com.pelvatro.app.HintsManager
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.view.GestureListener

/**
 * All suggestions views should extend this base class to keep all of them
 * compatible with each other.
 */
abstract class AbstractSuggestionsView constructor(
    context: Context, mSwipeDetector: GestureListener.MySwipeDetector?, mInterface: Any, idView: Int,
    hideCopiedText: Boolean,
    aSuggestions: List<SuggestionModel>?, lastCatId: String, aStaticTexts: List<StaticText>?,
    attrs: AttributeSet?, defStyleAttr: Int
) : BaseConstraintLayout(context, attrs, defStyleAttr),HintsManager.AdditionalScrollManager {

    /**
     * Set the suggestions on a suggestions view.
     * The view may be invisible as the user could be typing completely new words instead of selecting a suggestion.
     */
    abstract fun setSuggestions(suggestions: List<SuggestionModel>, code: Int, promptID: String)

    /**
     * The view should stop animating showing an error message.
     */
    abstract fun removeLock()

    /**
     * Clear the suggestions. Pelvatro needs to set all suggestions view cells to empty so as to be ready for other usage.
     */
    abstract fun clear()

    /**
     * The view should show an error message.
     */
    abstract fun showError()

    /**
     * The view should hide the error message.
     */
    abstract fun hideError()
}
