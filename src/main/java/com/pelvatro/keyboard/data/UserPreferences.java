/*
 * Wraps one SharedPreferences file behind typed getters and setters; nothing is cached, so each
 * read goes to prefs, and each write is committed with apply, which updates memory at once and
 * writes the file in the background. Defaults are chosen per key: fixed language codes, empty
 * strings, or null for the bundle ids. Lists are flattened into single strings, texts with a
 * control-character separator and tag ids with commas. Seek and switch values share the file by
 * prefixing the caller's key.
 */
package com.pelvatro.keyboard.data;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * The user's settings, kept in the "user_preferences" SharedPreferences: suggestion and translation
 * languages, selected tags and bundles, the keyboard's seek bars and switches, and flags by key.
 */
public class UserPreferences {
    /**
     * Each constant is the stored key name; changing one leaves values saved under the old name
     * unread.
     */
    private static final String KEYBOARD_CODE = "keyboardCode";
    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_CODE = "languageCode";
    private static final String LANGUAGE_FROM = "languageFrom";
    private static final String LANGUAGE_CODE_FROM = "languageCodeFrom";
    private static final String LANGUAGE_TO = "languageTo";
    private static final String LANGUAGE_CODE_TO = "languageCodeTo";
    private static final String TRANSLATE = "translate";
    private static final String USE_CLIPBOARD_DATA = "useClipboardData";
    private static final String SETTINGS_WAS_SHOWN = "pelvatroSettingsWasShown";
    private static final String DEFAULT_VIEW = "defaultView";
    private static final String CURRENT_PROFILE_ID = "currentProfileId";
    private static final String SELECTED_BUNDLE_ID = "selectedBundleId";
    private static final String SELECTED_DATING_BUNDLE_ID = "selectedDatingBundleId";
    private static final String SELECTED_TAGS_IDS = "selectedTagsIds";
    /**
     * Prefixed to caller keys to keep them apart from the named keys above: a caller key "level"
     * is stored as "seek_level".
     */
    private static final String SEEK = "seek_";
    private static final String SWITCH = "switch_";
    /** Separates the texts of a stored list; typed text holds no such character. */
    private static final String LIST_SEPARATOR = "\u001F";

    private final SharedPreferences prefs;

    /**
     * The qualifier picks which preferences file is injected.
     */
    @Inject
    public UserPreferences(@SharedPrefs(fileName = SharedPrefs.FileName.USER_PREFERENCES) SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Raw access by the caller's key, without the seek or switch prefix.
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** A list of texts stored under the key; empty when none is. */
    public List<String> getStringList(String key) {
        String value = prefs.getString(key, "");
        // Java's split drops trailing empty texts, so ["a", ""] reads back as ["a"], and a stored
        // "" reads back as an empty list; a non-empty result is fixed-size, so callers copy it
        // before adding.
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(LIST_SEPARATOR));
    }

    public void setStringList(String key, List<String> values) {
        putString(key, String.join(LIST_SEPARATOR, values));
    }

    public int getPrefsSeekForKey(String key) {
        // Unset seek values read as 0, unset switches as false.
        return prefs.getInt(SEEK + key, 0);
    }

    public void setPrefsSeekForKey(String key, int value) {
        prefs.edit().putInt(SEEK + key, value).apply();
    }

    public boolean getPrefsSwitchForKey(String key) {
        return prefs.getBoolean(SWITCH + key, false);
    }

    public void setPrefsSwitchForKey(String key, boolean value) {
        prefs.edit().putBoolean(SWITCH + key, value).apply();
    }

    /** The keyboard's language (a BCP-47 tag such as "en-US"). */
    public String getKeyboardCode() {
        // Unset, the keyboard code is "en-US", and the language is "English" with code "en"; these
        // defaults are fixed in code.
        return prefs.getString(KEYBOARD_CODE, "en-US");
    }

    public void setKeyboardCode(String code) {
        putString(KEYBOARD_CODE, code);
    }

    public String getLanguage() {
        return prefs.getString(LANGUAGE, "English");
    }

    public void setLangugage(String language) {
        putString(LANGUAGE, language);
    }

    public String getLanguageCode() {
        return prefs.getString(LANGUAGE_CODE, "en");
    }

    public void setLangugageCode(String code) {
        putString(LANGUAGE_CODE, code);
    }

    public String getLanguageCodeFrom() {
        // With no source set, falls back to the main code, itself "en" when unset.
        return prefs.getString(LANGUAGE_CODE_FROM, getLanguageCode());
    }

    public void setLangugageCodeFrom(String code) {
        putString(LANGUAGE_CODE_FROM, code);
    }

    public void setLangugageFrom(String language) {
        putString(LANGUAGE_FROM, language);
    }

    /** The translation target, "" when none is chosen. */
    public String getLanguageCodeTo() {
        return prefs.getString(LANGUAGE_CODE_TO, "");
    }

    public void setLangugageCodeTo(String code) {
        putString(LANGUAGE_CODE_TO, code);
    }

    public void setLangugageTo(String language) {
        putString(LANGUAGE_TO, language);
    }

    public String getTranslateLanguage() {
        return getLanguageCodeTo();
    }

    public boolean getTranslate() {
        return prefs.getBoolean(TRANSLATE, false);
    }

    public void setTranslate(boolean translate) {
        prefs.edit().putBoolean(TRANSLATE, translate).apply();
    }

    /** Translation is on and has a target language. */
    public boolean isTranslateMode() {
        // Translate on with an empty target, as after setLangugageCodeTo(""), still counts as off.
        return getTranslate() && !getTranslateLanguage().isEmpty();
    }

    public boolean useClipboardData() {
        // Defaults to true, so clipboard use is on until turned off.
        return prefs.getBoolean(USE_CLIPBOARD_DATA, true);
    }

    public void setUseClipboardData(boolean use) {
        prefs.edit().putBoolean(USE_CLIPBOARD_DATA, use).apply();
    }

    public void setPelvatroSettingsWasShown(boolean shown) {
        prefs.edit().putBoolean(SETTINGS_WAS_SHOWN, shown).apply();
    }

    public int getDefaultView() {
        return prefs.getInt(DEFAULT_VIEW, 0);
    }

    public void setDefaultView(int view) {
        prefs.edit().putInt(DEFAULT_VIEW, view).apply();
    }

    public String getCurrentProfileId() {
        return prefs.getString(CURRENT_PROFILE_ID, "");
    }

    public void setCurrentProfileId(String id) {
        putString(CURRENT_PROFILE_ID, id);
    }

    public String getSelectedBundleId() {
        // Unlike the profile id, which defaults to "", an unset bundle id reads as null.
        return prefs.getString(SELECTED_BUNDLE_ID, null);
    }

    public void saveSelectedBundleId(String id) {
        putString(SELECTED_BUNDLE_ID, id);
    }

    public void clearSelectedBundle() {
        // Removing the key, rather than storing "", makes getSelectedBundleId return null again.
        prefs.edit().remove(SELECTED_BUNDLE_ID).apply();
    }

    public String getSelectedDatingBundleId() {
        return prefs.getString(SELECTED_DATING_BUNDLE_ID, null);
    }

    public void saveSelectedDatingBundleId(String id) {
        putString(SELECTED_DATING_BUNDLE_ID, id);
    }

    public void clearSelectedDatingBundle() {
        prefs.edit().remove(SELECTED_DATING_BUNDLE_ID).apply();
    }

    public Collection<String> getSelectedTagsIds() {
        String ids = prefs.getString(SELECTED_TAGS_IDS, "");
        // Ids are comma-joined: ["a", "b"] is stored as "a,b" and split back at each comma; an
        // unset value gives a new empty list.
        return ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(","));
    }

    public void saveSelectedTagsIds(List<String> ids) {
        putString(SELECTED_TAGS_IDS, String.join(",", ids));
    }

    public void clearSelectedTag() {
        prefs.edit().remove(SELECTED_TAGS_IDS).apply();
    }

    /** The first selected tag, null when none is. */
    public String getSelectedTagId() {
        Collection<String> ids = getSelectedTagsIds();
        // Returns the first id in stored order, as saved by saveSelectedTagsIds.
        return ids.isEmpty() ? null : ids.iterator().next();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
