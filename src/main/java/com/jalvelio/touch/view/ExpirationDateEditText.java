/*
 * Keeps the expiry field in MM/YY form while the user types and judges it against the current
 * calendar month. Formatting pads a month that can only be one digit, caps the input at four
 * digits and inserts the slash. validate then returns continue for partial input, fail for a bad
 * month or a past date, and success otherwise. getYear and getMonth read the formatted text back
 * only when it validates.
 */
package com.jalvelio.touch.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * The expiration field, as MM/YY. A month outside 1-12, or a month already past, is invalid.
 */
public class ExpirationDateEditText extends FormattedEditText {

    public interface Listener {
        public void onValidationStateChanged(boolean isValid);
    }

    private Listener mListener;

    public ExpirationDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The 4-digit year, or 0 while the field holds no valid date.
     */
    public int getYear() {
        String text = getText().toString();
        // Two-digit years map into 2000-2099, so "12/30" gives 2030.
        return validate(text) == VALIDATION_SUCCESS ? 2000 + Integer.parseInt(text.substring(3, 5)) : 0;
    }

    /**
     * The month from 1 to 12, or 0 while the field holds no valid date.
     */
    public int getMonth() {
        String text = getText().toString();
        return validate(text) == VALIDATION_SUCCESS ? Integer.parseInt(text.substring(0, 2)) : 0;
    }

    /**
     * Deleting the separator after the month deletes the month's last digit with it.
     */
    @Override
    public String onTextDeleted(String text, String deleted) {
        // Without this case, removing the slash from "12/" would leave "12", which onTextAdded
        // turns straight back into "12/", and backspace would seem to do nothing.
        if ("/".equals(deleted) && text.length() == 2) {
            return text.substring(0, 1);
        }
        return onTextAdded(text);
    }

    /**
     * A first digit above 1 can only be a one-digit month, so it gets a leading zero. The separator
     * follows the month.
     */
    @Override
    public String onTextAdded(String text) {
        String digits = text.replaceAll("\\D", "");
        if (digits.length() > 0 && digits.charAt(0) > '1') {
            // Example: typing 4 gives "04/" at once.
            digits = "0" + digits;
        }
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        return digits.length() < 2 ? digits : digits.substring(0, 2) + "/" + digits.substring(2);
    }

    @Override
    public int validate(String text) {
        if (text.length() < 2) {
            return VALIDATION_CONTINUE;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        if (month < 1 || month > 12) {
            return VALIDATION_FAIL;
        }
        if (text.length() < 5) {
            return VALIDATION_CONTINUE;
        }
        int year = 2000 + Integer.parseInt(text.substring(3, 5));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. A date in the current month passes; only
        // earlier months fail.
        if (year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            return VALIDATION_FAIL;
        }
        return VALIDATION_SUCCESS;
    }

    @Override
    void onValidationStateChanged(boolean isValid) {
        if (mListener != null) {
            mListener.onValidationStateChanged(isValid);
        }
    }
}
