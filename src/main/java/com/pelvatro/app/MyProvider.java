package com.pelvatro.app;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvatro.keyboard.data.UserPreferences;
import com.pelvatro.keyboard.data.api.StaticTextsApi;
import com.pelvatro.keyboard.model.PromptsRepository;
import com.pelvatro.keyboard.model.SuggestionsRepository;
import com.pelvatro.keyboard.util.LanguageCodeProvider;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

/**
 * The app's and the keyboard's way to the shared objects: the preferences and the repositories,
 * which the application's Hilt graph creates.
 */
public class MyProvider {

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface Graph {
        UserPreferences userPreferences();

        PromptsRepository promptsRepository();

        SuggestionsRepository suggestionsRepository();

        LanguageCodeProvider languageCodeProvider();

        StaticTextsApi staticTextsApi();
    }

    private static MyProvider instance;
    private final Context context;
    private boolean qwertyKeyboardVisible = false;

    private MyProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MyProvider get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MyProvider(context);
        }
        return instance;
    }

    private Graph graph() {
        return EntryPointAccessors.fromApplication(context, Graph.class);
    }

    public UserPreferences getUserPreferences() {
        return graph().userPreferences();
    }

    /** The backend's prompts, profiles, conversations and clicks. */
    public PromptsRepository getTagsRepository() {
        return graph().promptsRepository();
    }

    public SuggestionsRepository getSuggestionsRepository() {
        return graph().suggestionsRepository();
    }

    public LanguageCodeProvider getLanguageCodeProvider() {
        return graph().languageCodeProvider();
    }

    public StaticTextsApi getStaticTextsApi() {
        return graph().staticTextsApi();
    }

    /** This installation's Firebase id. */
    public String getFirebaseInstanceId() {
        return FirebaseAnalytics.getInstance(context).getFirebaseInstanceId();
    }

    /** True while the letters, not the panel, show in the keyboard. */
    public boolean isQwertyKeyboardVisible() {
        return qwertyKeyboardVisible;
    }

    public void setQwertyKeyboardVisible(boolean visible) {
        qwertyKeyboardVisible = visible;
    }
}
