/*
 * Contract for reformatting text as characters are added or deleted, and for classifying input as
 * still in progress, succeeded or failed.
 */
package com.jalvelio.touch.view;

interface TextChangeFormatter {
    public static final int VALIDATION_CONTINUE = 1;
    public static final int VALIDATION_SUCCESS = 2;
    public static final int VALIDATION_FAIL = 3;

    public String onTextDeleted(String text, String deleted);
    public String onTextAdded(String text);
    public int validate(String text);
}
