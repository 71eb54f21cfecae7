package com.pelvatro.app;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvatro.app.states.MyState;
import com.pelvatro.keyboard.data.UserPreferences;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * The app's state machine: MainActivity (p) and the screen (state) it shows. A new state builds its
 * screen when it is made; setState makes it the one that gets the activity's events.
 */
public class StateContext {
    public final MainActivity p;
    public final UserPreferences myPreferences;
    public final LoginManager loginManager;
    /** The welcome tutorial's closing page goes on by itself (no button to tap). */
    public boolean skipButtonOnWelcomeScreen = false;
    /** The welcome tutorial shows its stars. */
    public boolean showProgress = true;
    private MyState state;

    public StateContext(MainActivity activity) {
        p = activity;
        MyProvider provider = MyProvider.get(activity);
        myPreferences = provider.getUserPreferences();
        loginManager = provider.getLoginManager();
    }

    public MyState getState() {
        return state;
    }

    public void setState(MyState state) {
        this.state = state;
    }

    public CoroutineScope getScope() {
        return PelvatroInputViewState.Companion.get().getScope();
    }

    public CoroutineContext getCoroutineContext() {
        return PelvatroInputViewState.Companion.get().getCoroutineContext();
    }

    public String getString(int id) {
        return p.getString(id);
    }

    public void setTextOnTextView(int id, String text) {
        p.setTextOnTextView(id, text);
    }

    public void setTextOnTextView(int id, int textId) {
        p.setTextOnTextView(id, textId);
    }

    public void setColorOnTextView(int id, int colorId) {
        TextView view = p.findViewById(id);
        if (view != null) view.setTextColor(ContextCompat.getColor(p, colorId));
    }
}
