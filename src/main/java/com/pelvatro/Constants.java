package com.pelvatro;

/**
 * Values shared by the keyboard and the app.
 */
public final class Constants {
    private Constants() {
    }

    /** The placeholder row that a list shows while its next page loads. */
    public static final String WAITING_LINE = "...";

    /** Sends a fixed template instead of the chosen suggestion (a test mode, off). */
    public static final boolean TEST_TEMPLATE = false;
}
