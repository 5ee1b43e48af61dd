/*
 * Identifies a card brand from the leading digits of a number, and checks a complete number
 * against that brand's length and the Luhn checksum. It also supplies the brand's artwork and
 * security-code length. Detection scans the constants in declaration order and takes the first
 * match.
 */
package com.jalvelio.touch.internal.card;

import com.jalvelio.touch.R;

import java.util.regex.Pattern;

/**
 * The card brands that the entry form tells apart, each by its number prefixes and full length.
 */
public enum CardType {
    VISA("^4", 16, R.drawable.bt_visa),
    MASTERCARD("^(5[1-5]|2[2-7])", 16, R.drawable.bt_mastercard),
    AMEX("^3[47]", 15, R.drawable.bt_amex),
    DISCOVER("^(6011|65|64[4-9]|622)", 16, R.drawable.bt_discover),
    JCB("^35", 16, R.drawable.bt_jcb),
    DINERS_CLUB("^3(0[0-5]|[689])", 14, R.drawable.bt_diners);

    private final Pattern mPrefix;
    private final int mLength;
    private final int mFrontResource;

    CardType(String prefix, int length, int frontResource) {
        mPrefix = Pattern.compile(prefix);
        mLength = length;
        mFrontResource = frontResource;
    }

    /**
     * Returns the type whose prefix starts the given digits, or null when none does.
     */
    public static CardType forCardNumber(String digits) {
        for (CardType cardType : values()) {
            // The patterns are ^-anchored, so find() tests only the start and partial input works.
            // "4" is already VISA, while "3" matches no type until a second digit arrives.
            if (cardType.mPrefix.matcher(digits).find()) {
                return cardType;
            }
        }
        return null;
    }

    public int getLength() {
        return mLength;
    }

    /**
     * True when the digits are this type's full length and pass the Luhn check.
     */
    public boolean isValid(String digits) {
        return digits.length() == mLength && isLuhnValid(digits);
    }

    static boolean isLuhnValid(String digits) {
        int sum = 0;
        boolean odd = false;
        // Callers must pass digits only, since any other character is counted by its offset from
        // '0'. Worked example, 79927398713: starting from the right, every second digit is doubled
        // (1 becomes 2, 8 becomes 16 and then 7), and the digits add up to 70, which passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (odd) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            odd = !odd;
        }
        return sum % 10 == 0;
    }

    /**
     * American Express prints a 4-digit code on the front; the others print 3 on the back.
     */
    public int getSecurityCodeLength() {
        return this == AMEX ? 4 : 3;
    }

    public int getFrontResource() {
        return mFrontResource;
    }

    public int getSecurityCodeResource() {
        return this == AMEX ? R.drawable.bt_cid : R.drawable.bt_cvv;
    }
}
