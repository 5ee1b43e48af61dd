/*
 * Checks CardType's two static rules with fixed sample numbers: forCardNumber picks a brand from
 * the leading digits alone and gives null for an unknown or empty prefix, while isValid needs both
 * the brand's full length and a passing Luhn checksum.
 */
package com.jalvelio.touch.internal.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardTypeTest {

    @Test
    public void forCardNumberDetectsEachBrandByItsPrefix() {
        assertEquals(CardType.VISA, CardType.forCardNumber("4111"));
        assertEquals(CardType.MASTERCARD, CardType.forCardNumber("5500"));
        // A number starting 2221 must also map to MASTERCARD, not only the 5x prefixes.
        assertEquals(CardType.MASTERCARD, CardType.forCardNumber("2221"));
        assertEquals(CardType.AMEX, CardType.forCardNumber("3782"));
        assertEquals(CardType.DISCOVER, CardType.forCardNumber("6011"));
        assertEquals(CardType.JCB, CardType.forCardNumber("3530"));
        assertEquals(CardType.DINERS_CLUB, CardType.forCardNumber("3056"));
        assertNull(CardType.forCardNumber("9999"));
        assertNull(CardType.forCardNumber(""));
    }

    @Test
    public void isValidNeedsTheFullLengthAndTheLuhnCheck() {
        assertTrue(CardType.VISA.isValid("4111111111111111"));
        assertFalse(CardType.VISA.isValid("4111111111111112"));
        // Twelve digits are too few for VISA, so this fails on length alone.
        assertFalse(CardType.VISA.isValid("411111111111"));
        assertTrue(CardType.AMEX.isValid("378282246310005"));
        assertTrue(CardType.DINERS_CLUB.isValid("30569309025904"));
    }
}
