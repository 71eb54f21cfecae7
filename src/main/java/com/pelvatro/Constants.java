package com.pelvatro;

/**
 * Values shared by the keyboard and the app.
 */
public final class Constants {
    private Constants() {
    }

    /** The placeholder row that a list shows while its next page loads. */
    public static final String WAITING_LINE = "...";

    /** Shows the texts typed before for a prompt that takes a parameter. */
    public static final boolean ENABLE_HISTORY_PROMPT_GENERATOR = true;

    /** The weekly offer's base plan of the premium subscription (an.premium). */
    public static final String WEEKLY_BASE_PLAN_ID = "weekly";

    public static final String MONTHLY_BASE_PLAN_ID = "monthly";
    public static final String ANNUAL_BASE_PLAN_ID = "annual";

    /** Offer tags of the premium subscription, matched in lower case against an offer's tags. */
    public static final String WEEKLY_TAG = "weekly";
    public static final String MONTHLY_TAG = "monthly";
    public static final String ANNUAL_TAG = "annual";

    /** Subscriptions that a user may hold at once; buying another replaces the one held. */
    public static final int MAX_CURRENT_PURCHASES_ALLOWED = 1;

    /** The offer tiles say "subscribe now" rather than their price line. */
    public static final boolean BUTTON_SUBSCRIBE_NOW = false;

    /** The premium banner opens the user profile rather than the offers. */
    public static final boolean UPGRADE_TO_PREMIUM_FOCRCES_USER_PROFILE = false;

    /** Set once the user has watched a tutorial movie. */
    public static final String TUTORIAL_MOVIE_SHOWN_KEY = "tutorial_movie_shown";

    public static final String URL_PRIVACY_POLICY = "https://service.example/privacy-policy";
    public static final String URL_TERM_OF_USE = "https://service.example/terms-of-use";

    /** Tutorial animation: the frame at which a page's texts start, and their fade steps per frame. */
    public static final int TUT_START_ID_DELAY = 10;
    public static final float TUT_ALPHA_STEP_FAST = 25f;
    public static final float TUT_ALPHA_STEP = 10f;

    /** How many prompts can be favourites at once. */
    public static final int MAX_FAVOURITES_ITEMS = 10;

    /** Sends a fixed template instead of the chosen suggestion (a test mode, off). */
    public static final boolean TEST_TEMPLATE = false;
}
