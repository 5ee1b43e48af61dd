/*
 * Immutable value for one submitted card: number, security code, expiry year and month, and zip
 * code, all set once in the constructor.
 */
package com.jalvelio.touch.model;

/**
 * A card as entered in SingleLineCardEntryView, handed to the host app on submit.
 */
public class CardDetails {

    private final String mAccountNumber;
    private final String mSecurityCode;
    /**
     * These are ints and cannot be null. ExpirationDateEditText's getters return 0 for an invalid
     * date, and such a 0 would be stored as is.
     */
    private final int mExpirationYear;
    private final int mExpirationMonth;
    private final String mZipCode;

    public CardDetails(String accountNumber, String securityCode, int expirationYear,
            int expirationMonth, String zipCode) {
        mAccountNumber = accountNumber;
        mSecurityCode = securityCode;
        mExpirationYear = expirationYear;
        mExpirationMonth = expirationMonth;
        mZipCode = zipCode;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getSecurityCode() {
        return mSecurityCode;
    }

    public int getExpirationYear() {
        return mExpirationYear;
    }

    public int getExpirationMonth() {
        return mExpirationMonth;
    }

    public String getZipCode() {
        return mZipCode;
    }

    @Override
    public String toString() {
        // %02d pads the month, so month 3 of year 2030 prints as expiration=03/2030. The year
        // prints as given.
        return String.format("CardDetails{accountNumber=%s, expiration=%02d/%d, securityCode=%s, zipCode=%s}",
                mAccountNumber, mExpirationMonth, mExpirationYear, mSecurityCode, mZipCode);
    }
}
