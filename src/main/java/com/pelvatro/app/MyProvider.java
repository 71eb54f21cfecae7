package com.pelvatro.app;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.android.billingclient.api.ProductDetails;
import com.pelvatro.keyboard.GlobalApiInfo;
import com.pelvatro.keyboard.data.UserPreferences;
import com.pelvatro.keyboard.data.api.StaticTextsApi;
import com.pelvatro.keyboard.model.PromptsRepository;
import com.pelvatro.keyboard.model.SuggestionsRepository;
import com.pelvatro.keyboard.presenter.PelvatroEventsTracker;
import com.pelvatro.keyboard.util.LanguageCodeProvider;
import com.pelvatro.utils.MyUtils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.util.Map;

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

        PelvatroEventsTracker eventsTracker();
    }

    private static MyProvider instance;
    private final Context context;
    private boolean qwertyKeyboardVisible = false;
    private boolean premiumChanged = false;
    private boolean pelvatroAppIsActive = false;
    private int selectedTabInPelvatroApp = -1;
    private boolean newNotification = false;
    private final LoginManager loginManager = new LoginManager();
    private final DatingHandler datingHandler = new DatingHandler();
    private final BillingClientWrapper billingManager;
    /** True once Play has given the premium products' details. */
    private final MutableLiveData<Boolean> billingLiveData = new MutableLiveData<>(false);

    private MyProvider(Context context) {
        this.context = context.getApplicationContext();
        billingManager = new BillingClientWrapper(this.context, new BillingClientWrapper.Listener() {
            @Override
            public void productsLoaded() {
                billingLiveData.postValue(true);
            }

            @Override
            public void premiumChanged(boolean isPremium) {
                premiumChanged = true;
            }
        });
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

    public LanguageCarousel getLanguageCarousel() {
        return new LanguageCarousel(getUserPreferences());
    }

    public StaticTextsApi getStaticTextsApi() {
        return graph().staticTextsApi();
    }

    public PelvatroEventsTracker getEventsTracker() {
        return graph().eventsTracker();
    }

    public BillingClientWrapper getBillingManager() {
        return billingManager;
    }

    public MutableLiveData<Boolean> getBillingLiveData() {
        return billingLiveData;
    }

    /** Connects to Play, which then loads the products and the user's purchases. */
    public Map<String, ProductDetails> getBillingData() {
        billingManager.startConnection();
        return billingManager.getProductWithProductDetails().getValue();
    }

    /** A premium subscription or lifetime purchase that Play reports. */
    public boolean isPremium() {
        return billingManager.isPremium();
    }

    /** Premium, or a trial that the backend reports. */
    public boolean isPremiumOrTrial() {
        return isPremium() || GlobalApiInfo.INSTANCE.getTrial();
    }

    /** True once after the premium state changed. */
    public boolean checkAndClearPremiumChanged() {
        boolean changed = premiumChanged;
        premiumChanged = false;
        return changed;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public boolean isUserLogged() {
        return loginManager.isUserLogged();
    }

    public DatingHandler getDatingHandler() {
        return datingHandler;
    }

    /** True while the keyboard shows the Pelvatro panel rather than the letters. */
    public boolean getPelvatroAppIsActive() {
        return pelvatroAppIsActive;
    }

    public void setPelvatroAppIsActive(boolean active) {
        pelvatroAppIsActive = active;
    }

    /** The panel's tab (0 Generate to 4 Dating), -1 for none. */
    public int getSelectedTabInPelvatroApp() {
        return selectedTabInPelvatroApp;
    }

    public void setSelectedTabInPelvatroApp(int tab) {
        selectedTabInPelvatroApp = tab;
    }

    /** A notification the user has not seen yet (the bell shows it). */
    public boolean isNewNotification() {
        return newNotification;
    }

    public void setNewNotification(boolean isNew) {
        newNotification = isNew;
    }

    /** Writes the shared state to the debug log. */
    public void info() {
        MyUtils.Companion.println("MyProvider: logged=" + isUserLogged() + ", premium=" + isPremium()
                + ", trial=" + GlobalApiInfo.INSTANCE.getTrial() + ", tab=" + selectedTabInPelvatroApp
                + ", appActive=" + pelvatroAppIsActive);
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
