/*
 * Builds the complete table of preference entries for this preference model by pairing each
 * declared preference data object with a string that spells out the property path it was taken
 * from. The table is computed once, during construction, inside a single initializer. That
 * initializer first checks that no two entries share a storage key, and fails construction with an
 * exception listing every clash. Only after that check does it build the final map. The map is
 * keyed by a type-and-name key and drops the path strings, which exist only so the error report
 * can point at the offending declarations.
 */
package dev.garroren.florisboard.app

import dev.garroren.jetpref.datastore.model.PreferenceData
import dev.garroren.jetpref.datastore.model.PreferenceModel
import dev.garroren.jetpref.datastore.runtime.PreferenceModelDuplicateKeyException

/**
 * Implementation of [FlorisPreferenceModel] which declares all preference entries together with
 * their keys.
 */
@Suppress("PropertyName")
class FlorisPreferenceModelImpl : FlorisPreferenceModel() {
    /**
     * The run block's result is stored in the property, so the uniqueness check and the map
     * building happen once per instance rather than on every read. Values are star-projected
     * PreferenceData because the entries hold many different value types, such as booleans,
     * numbers, enums and lists. A caller that looks up a TypedKey must therefore cast the data
     * back to its concrete type itself.
     */
    override val declaredPreferenceEntries: Map<PreferenceModel.TypedKey, PreferenceData<*>> = run {
        // Each element is a Pair of the preference data and a hand-written string naming the
        // expression on its left. In the code here, that string is read only by the duplicate
        // report below and is discarded when the map is built. Nothing checks that the string
        // matches its expression, so a mistyped string only makes the error message misleading. A
        // preference that is not listed here never reaches the map, even if it is declared
        // elsewhere on the model, so adding a preference means adding a pair in this list.
        val entries = listOf(
            clipboard.useInternalClipboard to "clipboard.useInternalClipboard",
            clipboard.syncToFloris to "clipboard.syncToFloris",
            clipboard.syncToSystem to "clipboard.syncToSystem",
            clipboard.suggestionEnabled to "clipboard.suggestionEnabled",
            clipboard.suggestionTimeout to "clipboard.suggestionTimeout",
            clipboard.historyEnabled to "clipboard.historyEnabled",
            clipboard.historyNumGridColumnsPortrait to "clipboard.historyNumGridColumnsPortrait",
            clipboard.historyNumGridColumnsLandscape to "clipboard.historyNumGridColumnsLandscape",
            clipboard.historyAutoCleanOldEnabled to "clipboard.historyAutoCleanOldEnabled",
            clipboard.historyAutoCleanOldAfter to "clipboard.historyAutoCleanOldAfter",
            clipboard.historyAutoCleanSensitiveEnabled to "clipboard.historyAutoCleanSensitiveEnabled",
            clipboard.historyAutoCleanSensitiveAfter to "clipboard.historyAutoCleanSensitiveAfter",
            clipboard.historySizeLimitEnabled to "clipboard.historySizeLimitEnabled",
            clipboard.historySizeLimit to "clipboard.historySizeLimit",
            clipboard.historyHideOnPaste to "clipboard.historyHideOnPaste",
            clipboard.historyHideOnNextTextField to "clipboard.historyHideOnNextTextField",
            clipboard.clearPrimaryClipAffectsHistoryIfUnpinned to "clipboard.clearPrimaryClipAffectsHistoryIfUnpinned",

            correction.autoCapitalization to "correction.autoCapitalization",
            correction.autoSpacePunctuation to "correction.autoSpacePunctuation",
            correction.doubleSpacePeriod to "correction.doubleSpacePeriod",
            correction.rememberCapsLockState to "correction.rememberCapsLockState",

            devtools.enabled to "devtools.enabled",
            devtools.showPrimaryClip to "devtools.showPrimaryClip",
            devtools.showInputStateOverlay to "devtools.showInputStateOverlay",
            devtools.showSpellingOverlay to "devtools.showSpellingOverlay",
            devtools.showInlineAutofillOverlay to "devtools.showInlineAutofillOverlay",
            devtools.showKeyTouchBoundaries to "devtools.showKeyTouchBoundaries",
            devtools.showDragAndDropHelpers to "devtools.showDragAndDropHelpers",

            dictionary.enableSystemUserDictionary to "dictionary.enableSystemUserDictionary",
            dictionary.enableFlorisUserDictionary to "dictionary.enableFlorisUserDictionary",

            emoji.preferredSkinTone to "emoji.preferredSkinTone",
            emoji.preferredHairStyle to "emoji.preferredHairStyle",
            emoji.historyEnabled to "emoji.historyEnabled",
            emoji.historyData to "emoji.historyData",
            emoji.historyPinnedUpdateStrategy to "emoji.historyPinnedUpdateStrategy",
            emoji.historyPinnedMaxSize to "emoji.historyPinnedMaxSize",
            emoji.historyRecentUpdateStrategy to "emoji.historyRecentUpdateStrategy",
            emoji.historyRecentMaxSize to "emoji.historyRecentMaxSize",
            emoji.suggestionEnabled to "emoji.suggestionEnabled",
            emoji.suggestionType to "emoji.suggestionType",
            emoji.suggestionUpdateHistory to "emoji.suggestionUpdateHistory",
            emoji.suggestionCandidateShowName to "emoji.suggestionCandidateShowName",
            emoji.suggestionQueryMinLength to "emoji.suggestionQueryMinLength",
            emoji.suggestionCandidateMaxCount to "emoji.suggestionCandidateMaxCount",

            gestures.swipeUp to "gestures.swipeUp",
            gestures.swipeDown to "gestures.swipeDown",
            gestures.swipeLeft to "gestures.swipeLeft",
            gestures.swipeRight to "gestures.swipeRight",
            gestures.spaceBarSwipeUp to "gestures.spaceBarSwipeUp",
            gestures.spaceBarSwipeLeft to "gestures.spaceBarSwipeLeft",
            gestures.spaceBarSwipeRight to "gestures.spaceBarSwipeRight",
            gestures.spaceBarLongPress to "gestures.spaceBarLongPress",
            gestures.deleteKeySwipeLeft to "gestures.deleteKeySwipeLeft",
            gestures.deleteKeyLongPress to "gestures.deleteKeyLongPress",
            gestures.swipeDistanceThreshold to "gestures.swipeDistanceThreshold",
            gestures.swipeVelocityThreshold to "gestures.swipeVelocityThreshold",

            glide.enabled to "glide.enabled",
            glide.showTrail to "glide.showTrail",
            glide.trailDuration to "glide.trailDuration",
            glide.showPreview to "glide.showPreview",
            glide.previewRefreshDelay to "glide.previewRefreshDelay",
            glide.immediateBackspaceDeletesWord to "glide.immediateBackspaceDeletesWord",

            inputFeedback.audioEnabled to "inputFeedback.audioEnabled",
            inputFeedback.audioActivationMode to "inputFeedback.audioActivationMode",
            inputFeedback.audioVolume to "inputFeedback.audioVolume",
            inputFeedback.audioFeatKeyPress to "inputFeedback.audioFeatKeyPress",
            inputFeedback.audioFeatKeyLongPress to "inputFeedback.audioFeatKeyLongPress",
            inputFeedback.audioFeatKeyRepeatedAction to "inputFeedback.audioFeatKeyRepeatedAction",
            inputFeedback.audioFeatGestureSwipe to "inputFeedback.audioFeatGestureSwipe",
            inputFeedback.audioFeatGestureMovingSwipe to "inputFeedback.audioFeatGestureMovingSwipe",
            inputFeedback.hapticEnabled to "inputFeedback.hapticEnabled",
            inputFeedback.hapticActivationMode to "inputFeedback.hapticActivationMode",
            inputFeedback.hapticVibrationMode to "inputFeedback.hapticVibrationMode",
            inputFeedback.hapticVibrationDuration to "inputFeedback.hapticVibrationDuration",
            inputFeedback.hapticVibrationStrength to "inputFeedback.hapticVibrationStrength",
            inputFeedback.hapticFeatKeyPress to "inputFeedback.hapticFeatKeyPress",
            inputFeedback.hapticFeatKeyLongPress to "inputFeedback.hapticFeatKeyLongPress",
            inputFeedback.hapticFeatKeyRepeatedAction to "inputFeedback.hapticFeatKeyRepeatedAction",
            inputFeedback.hapticFeatGestureSwipe to "inputFeedback.hapticFeatGestureSwipe",
            inputFeedback.hapticFeatGestureMovingSwipe to "inputFeedback.hapticFeatGestureMovingSwipe",

            internal.homeIsBetaToolboxCollapsed to "internal.homeIsBetaToolboxCollapsed",
            internal.isImeSetUp to "internal.isImeSetUp",
            internal.versionOnInstall to "internal.versionOnInstall",
            internal.versionLastUse to "internal.versionLastUse",
            internal.versionLastChangelog to "internal.versionLastChangelog",
            internal.notificationPermissionState to "internal.notificationPermissionState",

            keyboard.numberRow to "keyboard.numberRow",
            keyboard.hintedNumberRowEnabled to "keyboard.hintedNumberRowEnabled",
            keyboard.hintedNumberRowMode to "keyboard.hintedNumberRowMode",
            keyboard.hintedSymbolsEnabled to "keyboard.hintedSymbolsEnabled",
            keyboard.hintedSymbolsMode to "keyboard.hintedSymbolsMode",
            keyboard.utilityKeyEnabled to "keyboard.utilityKeyEnabled",
            keyboard.utilityKeyAction to "keyboard.utilityKeyAction",
            keyboard.spaceBarMode to "keyboard.spaceBarMode",
            keyboard.capitalizationBehavior to "keyboard.capitalizationBehavior",
            keyboard.fontSizeMultiplierPortrait to "keyboard.fontSizeMultiplierPortrait",
            keyboard.fontSizeMultiplierLandscape to "keyboard.fontSizeMultiplierLandscape",
            keyboard.oneHandedMode to "keyboard.oneHandedMode",
            keyboard.oneHandedModeEnabled to "keyboard.oneHandedModeEnabled",
            keyboard.oneHandedModeScaleFactor to "keyboard.oneHandedModeScaleFactor",
            keyboard.landscapeInputUiMode to "keyboard.landscapeInputUiMode",
            keyboard.heightFactorPortrait to "keyboard.heightFactorPortrait",
            keyboard.heightFactorLandscape to "keyboard.heightFactorLandscape",
            keyboard.keySpacingVertical to "keyboard.keySpacingVertical",
            keyboard.keySpacingHorizontal to "keyboard.keySpacingHorizontal",
            keyboard.bottomOffsetPortrait to "keyboard.bottomOffsetPortrait",
            keyboard.bottomOffsetLandscape to "keyboard.bottomOffsetLandscape",
            keyboard.popupEnabled to "keyboard.popupEnabled",
            keyboard.mergeHintPopupsEnabled to "keyboard.mergeHintPopupsEnabled",
            keyboard.longPressDelay to "keyboard.longPressDelay",
            keyboard.spaceBarSwitchesToCharacters to "keyboard.spaceBarSwitchesToCharacters",
            keyboard.incognitoDisplayMode to "keyboard.incognitoDisplayMode",

            localization.displayLanguageNamesIn to "localization.displayLanguageNamesIn",
            localization.displayKeyboardLabelsInSubtypeLanguage to "localization.displayKeyboardLabelsInSubtypeLanguage",
            localization.activeSubtypeId to "localization.activeSubtypeId",
            localization.subtypes to "localization.subtypes",

            other.settingsTheme to "other.settingsTheme",
            other.accentColor to "other.accentColor",
            other.settingsLanguage to "other.settingsLanguage",
            other.showAppIcon to "other.showAppIcon",

            physicalKeyboard.showOnScreenKeyboard to "physicalKeyboard.showOnScreenKeyboard",

            smartbar.enabled to "smartbar.enabled",
            smartbar.layout to "smartbar.layout",
            smartbar.actionArrangement to "smartbar.actionArrangement",
            smartbar.flipToggles to "smartbar.flipToggles",
            smartbar.sharedActionsExpanded to "smartbar.sharedActionsExpanded",
            smartbar.sharedActionsAutoExpandCollapse to "smartbar.sharedActionsAutoExpandCollapse",
            smartbar.sharedActionsExpandWithAnimation to "smartbar.sharedActionsExpandWithAnimation",
            smartbar.extendedActionsExpanded to "smartbar.extendedActionsExpanded",
            smartbar.extendedActionsPlacement to "smartbar.extendedActionsPlacement",

            spelling.languageMode to "spelling.languageMode",
            spelling.useContacts to "spelling.useContacts",
            spelling.useUdmEntries to "spelling.useUdmEntries",

            suggestion.api30InlineSuggestionsEnabled to "suggestion.api30InlineSuggestionsEnabled",
            suggestion.enabled to "suggestion.enabled",
            suggestion.displayMode to "suggestion.displayMode",
            suggestion.blockPossiblyOffensive to "suggestion.blockPossiblyOffensive",
            suggestion.incognitoMode to "suggestion.incognitoMode",
            suggestion.forceIncognitoModeFromDynamic to "suggestion.forceIncognitoModeFromDynamic",

            theme.mode to "theme.mode",
            theme.dayThemeId to "theme.dayThemeId",
            theme.nightThemeId to "theme.nightThemeId",
            theme.accentColor to "theme.accentColor",
            theme.sunriseTime to "theme.sunriseTime",
            theme.sunsetTime to "theme.sunsetTime",
            theme.editorColorRepresentation to "theme.editorColorRepresentation",
            theme.editorDisplayKbdAfterDialogs to "theme.editorDisplayKbdAfterDialogs",
            theme.editorLevel to "theme.editorLevel",
        )

        // Run self-check for unique preference keys
        entries
            .groupBy { (data, _) -> data.key }
            .filterValues { entryGroup -> entryGroup.size > 1 }
            .mapValues { (_, entryGroup) -> entryGroup.map { (_, keyRefs) -> keyRefs } }
            .also { duplicateKeys ->
                if (duplicateKeys.isNotEmpty()) {
                    // Grouping is done by the storage key alone, not by type. Two entries with the
                    // same key but different types are therefore rejected here, even though their
                    // TypedKeys would differ and both would fit in the map. As a worked case,
                    // suppose entries A and B both use key "k" and every other key is unique. Then
                    // groupBy yields "k" to [A, B], filterValues keeps only that group, and
                    // mapValues turns it into "k" to [pathA, pathB], with the paths in list order.
                    // The exception then carries that one-entry map together with the model class
                    // name string. Construction fails, so no half-built map is ever exposed.
                    throw PreferenceModelDuplicateKeyException(
                        preferenceModelClassName = "dev.garroren.florisboard.app.FlorisPreferenceModel",
                        preferenceKeys = duplicateKeys,
                    )
                }
            }

        // The path strings are dropped, and each entry is keyed by a TypedKey made from its type
        // and its key. On a collision, associateBy keeps the last element and silently discards
        // the earlier one, which is why the check above must run first. Once that check has
        // passed, every key is distinct, so every entry survives and the map has exactly as many
        // entries as the list. associateBy returns an insertion-ordered map, so iterating over the
        // result follows the order in which the entries are written above.
        entries
            .map { (data, _) -> data }
            .associateBy { data -> PreferenceModel.TypedKey(type = data.type, name = data.key) }
    }
}
