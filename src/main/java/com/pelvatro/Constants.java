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

    /** How many prompts can be favourites at once. */
    public static final int MAX_FAVOURITES_ITEMS = 10;

    /** Sends a fixed template instead of the chosen suggestion (a test mode, off). */
    public static final boolean TEST_TEMPLATE = false;
}
