package com.pelvatro.keyboard.view;

/**
 * Paging state of a suggestion list: the page asked for last, the items shown, and whether the
 * end of the list was reached since the last load.
 */
public class MyScrollManager {
    /** How many rows before the end of the list the next page is asked for. */
    private static final int ROWS_BEFORE_END = 3;

    private int pageNumber = 1;
    private int numberOfItems = 0;
    private boolean scrolled = false;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void incrementPageNumber() {
        pageNumber++;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
        scrolled = false;
    }

    public boolean getScrolled() {
        return scrolled;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    /** The first visible row past which the next page is asked for. */
    public int getTriggerPosition() {
        return Math.max(0, numberOfItems - ROWS_BEFORE_END);
    }

    public void reset() {
        scrolled = false;
    }
}
