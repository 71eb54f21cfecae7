package com.pelvatro.app;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard panel's tab bar: Generate, Reply, Processing, Bundles and Dating, and the language,
 * profile and settings buttons beside them. Tapping the selected tab again asks for a refresh.
 */
public class MyTabManager implements View.OnClickListener {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void openSettings(boolean languageScreen);

        void openUserProfile();

        void refreshKeyboard();
    }

    private static final int[] TABS = {R.id.tabGenerate, R.id.tabReply, R.id.tabProcessing, R.id.tabBundles, R.id.tabDating};

    private final Context context;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final List<View> tabs = new ArrayList<>();
    private int tabSelected = -1;

    public MyTabManager(Context context) {
        this.context = context;
    }

    /** A tab id from 0 to 4, else -1 (none). */
    public static int sanitizeTabId(int id) {
        return id >= 0 && id < TABS.length ? id : -1;
    }

    /** Takes the tab bar's buttons from the view. */
    public void setView(View view) {
        tabs.clear();
        for (int id : TABS) {
            View tab = view.findViewById(id);
            tabs.add(tab);
            if (tab != null) tab.setOnClickListener(this);
        }
        int[] others = {R.id.imageButtonLanguage, R.id.imageButtonUser, R.id.imageButtonTheme};
        for (int id : others) {
            View button = view.findViewById(id);
            if (button != null) button.setOnClickListener(this);
        }
        showSelection();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public int getTabSelected() {
        return tabSelected;
    }

    public void selectTab(int id) {
        selectTab(id, true);
    }

    /** Marks the tab (-1: none) and, when notify is true and it is a tab, tells the listeners. */
    public void selectTab(int id, boolean notify) {
        tabSelected = sanitizeTabId(id);
        showSelection();
        if (notify && tabSelected >= 0) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabSelected(tabSelected);
        }
    }

    private void showSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            if (tab != null) tab.setSelected(i == tabSelected);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == id) {
                if (i == tabSelected) {
                    for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.refreshKeyboard();
                } else {
                    selectTab(i);
                }
                return;
            }
        }
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (id == R.id.imageButtonUser) l.openUserProfile();
            else l.openSettings(id == R.id.imageButtonLanguage);
        }
    }
}
