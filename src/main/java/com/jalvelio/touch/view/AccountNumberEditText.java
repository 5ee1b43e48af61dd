/*
 * Formats and validates the card number as it is typed, through the FormattedEditText hooks. Each
 * edit strips non-digits, detects the type from the prefix, trims to that type's length and puts
 * the spaces back. After formatting, onTextFormatted tells the listener about a type change, and
 * validate chooses between success, continue and fail. Deletions reuse the add path, because the
 * grouping is rebuilt from the digits either way.
 */
package com.jalvelio.touch.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvelio.touch.internal.card.CardType;

/**
 * The account number field. It groups the digits as the detected card type prints them and stops
 * at the type's full length.
 */
public class AccountNumberEditText extends FormattedEditText {

    /**
     * The length allowed while no card type is detected.
     */
    private static final int MAX_LENGTH = 16;

    public interface Listener {
        public void onCardTypeChanged(CardType cardType);
        public void onValidationStateChanged(boolean isValid);
    }

    /**
     * The last type reported, so that onCardTypeChanged fires only on a real change. That includes
     * a change back to null when the prefix stops matching.
     */
    private CardType mCardType = null;
    private Listener mListener;

    public AccountNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public String getCardNumber() {
        return getText().toString().replaceAll("\\D", "");
    }

    @Override
    public String onTextDeleted(String text, String deleted) {
        return onTextAdded(text);
    }

    /**
     * Groups of 4 digits, or 4-6-5 (4-6-4) for American Express (Diners Club). No separator
     * trails the last digit, so deleting from the end removes digits only.
     */
    @Override
    public String onTextAdded(String text) {
        String digits = text.replaceAll("\\D", "");
        CardType cardType = CardType.forCardNumber(digits);
        int maxLength = cardType == null ? MAX_LENGTH : cardType.getLength();
        if (digits.length() > maxLength) {
            digits = digits.substring(0, maxLength);
        }
        boolean wide = cardType == CardType.AMEX || cardType == CardType.DINERS_CLUB;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Example: "378282246310005" is AMEX, so it is grouped wide, with spaces before
            // indexes 4 and 10, giving "3782 822463 10005". A 16-digit VISA number gets spaces
            // before indexes 4, 8 and 12.
            if (i == 4 || (wide ? i == 10 : i == 8 || i == 12)) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }

    @Override
    public int validate(String text) {
        String digits = text.replaceAll("\\D", "");
        CardType cardType = CardType.forCardNumber(digits);
        if (cardType != null && cardType.isValid(digits)) {
            return VALIDATION_SUCCESS;
        }
        // Below the expected length the user may still be typing, so the result is continue. At
        // full length, a failed Luhn check is a definite fail. An unknown prefix is measured
        // against MAX_LENGTH, and onTextAdded trims to that length, so an unknown 16-digit number
        // always fails.
        return digits.length() < (cardType == null ? MAX_LENGTH : cardType.getLength())
                ? VALIDATION_CONTINUE : VALIDATION_FAIL;
    }

    @Override
    void onTextFormatted(String text) {
        CardType cardType = CardType.forCardNumber(text.replaceAll("\\D", ""));
        if (cardType != mCardType) {
            mCardType = cardType;
            if (mListener != null) {
                mListener.onCardTypeChanged(cardType);
            }
        }
    }

    @Override
    void onValidationStateChanged(boolean isValid) {
        if (mListener != null) {
            mListener.onValidationStateChanged(isValid);
        }
    }
}
