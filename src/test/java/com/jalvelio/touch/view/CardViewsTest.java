/*
 * Drives the card-entry widgets inside a Robolectric activity, typing and clicking as a user
 * would. It then checks formatting, automatic focus moves, paging between the number and the other
 * fields, the assembled CardDetails and the listener callbacks. Each test builds a fresh view and
 * fills it through type, so the views' watchers see one keystroke at a time. Dates come from the
 * current clock, so expirations stay in the future or the past whenever the tests run.
 */
package com.jalvelio.touch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelio.touch.R;
import com.jalvelio.touch.client.internal.models.Card;
import com.jalvelio.touch.model.CardDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardViewsTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Appends one character per call instead of setting the whole string, so every watcher on the
     * field runs after each keystroke, as it does while typing; formatting, truncation and focus
     * jumps depend on this.
     */
    private static void type(View root, int id, String keys) {
        EditText field = (EditText) root.findViewById(id);
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fills the number, an expiration in December of next year, the code and the zip.
     */
    private static void fillForm(View root) {
        type(root, R.id.accountNumber, "4111111111111111");
        // The year modulo 100 leaves its last two digits, so the keys are month 12 followed by a
        // two-digit year, which the field shows as MM/YY.
        type(root, R.id.expiration, "12" + nextYear() % 100);
        type(root, R.id.securityCode, "123");
        type(root, R.id.zipCode, "94107");
    }

    /**
     * Taken from the device clock, so December of next year is always ahead of the current month
     * and never rejected as expired.
     */
    private static int nextYear() {
        return Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    @Test
    public void singleLineFormMovesFromNumberToZipAndBack() {
        SingleLineCardEntryView view = new SingleLineCardEntryView(mActivity);
        mActivity.setContentView(view);
        ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);

        type(view, R.id.accountNumber, "4111111111111111");
        // Spaces are inserted as the digits arrive, giving four groups of four for a Visa number,
        // and the brand image follows the detected type.
        assertEquals("4111 1111 1111 1111", text(view, R.id.accountNumber));
        assertEquals(R.drawable.bt_visa, shadowOf(cardImage.getDrawable()).getCreatedFromResId());
        // A complete, valid number switches the view to the sub-view holding the last-four label,
        // and focus jumps to the expiration field without a tap.
        assertSame(view.findViewById(R.id.cardLastFour).getParent(), view.getCurrentSubView());
        assertEquals("1111", text(view, R.id.cardLastFour));
        assertTrue(view.findViewById(R.id.expiration).isFocused());

        type(view, R.id.expiration, "12" + nextYear() % 100);
        assertEquals("12/" + nextYear() % 100, text(view, R.id.expiration));
        assertTrue(view.findViewById(R.id.securityCode).isFocused());
        // Only three digits are kept for a Visa card, and the complete code moves focus on to the
        // zip field.
        type(view, R.id.securityCode, "1234");
        assertEquals("123", text(view, R.id.securityCode));
        assertTrue(view.findViewById(R.id.zipCode).isFocused());
        assertNull(view.getCardDetails());
        // The sixth zip digit is ignored, so the details hold 94107, and the year comes back as
        // the full four-digit year rather than the two digits typed.
        type(view, R.id.zipCode, "941070");

        CardDetails details = view.getCardDetails();
        assertEquals("4111111111111111", details.getAccountNumber());
        assertEquals(12, details.getExpirationMonth());
        assertEquals(nextYear(), details.getExpirationYear());
        assertEquals("123", details.getSecurityCode());
        assertEquals("94107", details.getZipCode());

        // A single ACTION_DOWN on the last-four label is enough to page back to the number field.
        long now = SystemClock.uptimeMillis();
        view.findViewById(R.id.cardLastFour).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertSame(view.findViewById(R.id.accountNumber), view.getCurrentSubView());

        view.clear();
        assertEquals("", text(view, R.id.accountNumber));
        assertEquals("", text(view, R.id.expiration));
        assertEquals("", text(view, R.id.zipCode));
        assertNull(view.getCardDetails());
    }

    @Test
    public void listenerHearsTheFormsValidityOnlyWhenItChanges() {
        SingleLineCardEntryView view = new SingleLineCardEntryView(mActivity);
        mActivity.setContentView(view);
        final List<Boolean> heard = new ArrayList<Boolean>();
        view.setListener(new SingleLineCardEntryView.Listener() {
            @Override
            public void onValidationStateChanged(boolean isValid) {
                heard.add(isValid);
            }
        });

        // Traces the callbacks: fillForm makes the form valid (true); deleting the last zip digit
        // leaves 9410 (false); deleting another leaves 941, still invalid, so nothing is sent;
        // typing 07 gives 94107 (true). Only three entries are expected, so a repeated state is
        // never reported.
        fillForm(view);
        EditText zip = (EditText) view.findViewById(R.id.zipCode);
        zip.getText().delete(4, 5);
        zip.getText().delete(3, 4);
        type(view, R.id.zipCode, "07");

        assertEquals(Arrays.asList(true, false, true), heard);
    }

    @Test
    public void numberThatFailsLuhnStaysOnPageOneAndAmexGroupsItsOwnWay() {
        SingleLineCardEntryView view = new SingleLineCardEntryView(mActivity);
        mActivity.setContentView(view);

        // Seventeen digits are typed but only sixteen are kept, and 4111111111111112 fails the
        // Luhn check, so the view stays on the number field instead of paging forward.
        type(view, R.id.accountNumber, "41111111111111129");
        assertEquals("4111 1111 1111 1112", text(view, R.id.accountNumber));
        assertSame(view.findViewById(R.id.accountNumber), view.getCurrentSubView());

        ((EditText) view.findViewById(R.id.accountNumber)).setText("");
        type(view, R.id.accountNumber, "378282246310005");
        // A fifteen-digit Amex number is grouped 4-6-5, and its last four come from the raw
        // digits, not from a group.
        assertEquals("3782 822463 10005", text(view, R.id.accountNumber));
        ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
        assertEquals(R.drawable.bt_amex, shadowOf(cardImage.getDrawable()).getCreatedFromResId());
        assertEquals("0005", text(view, R.id.cardLastFour));
    }

    @Test
    public void expirationRejectsMonthsOutsideTheYearAndPastMonths() {
        ExpirationDateEditText expiration = new ExpirationDateEditText(mActivity, null);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        String past = String.format("%02d/%02d", lastMonth.get(Calendar.MONTH) + 1,
                lastMonth.get(Calendar.YEAR) % 100);
        Calendar now = Calendar.getInstance();
        String thisMonth = String.format("%02d/%02d", now.get(Calendar.MONTH) + 1,
                now.get(Calendar.YEAR) % 100);

        // Month 13 fails, a bare 00 fails before any year is typed, last month fails as expired, a
        // one-digit year continues as incomplete, and the current month still succeeds.
        assertEquals(TextChangeFormatter.VALIDATION_FAIL, expiration.validate("13/30"));
        assertEquals(TextChangeFormatter.VALIDATION_FAIL, expiration.validate("00"));
        assertEquals(TextChangeFormatter.VALIDATION_FAIL, expiration.validate(past));
        assertEquals(TextChangeFormatter.VALIDATION_CONTINUE, expiration.validate("12/3"));
        assertEquals(TextChangeFormatter.VALIDATION_SUCCESS, expiration.validate(thisMonth));

        // A lone 5 cannot begin a two-digit month, so it is padded to 05 and the slash is added at
        // once.
        expiration.append("5");
        assertEquals("05/", expiration.getText().toString());
        // Deleting only the slash also removes the digit before it, leaving 0 rather than 05.
        expiration.getText().delete(2, 3);
        assertEquals("0", expiration.getText().toString());
        // For an expired date both getters return 0 instead of the parsed month and year.
        expiration.setText(past);
        assertEquals(0, expiration.getMonth());
        assertEquals(0, expiration.getYear());
    }

    @Test
    public void newCardViewSubmitsDetailsAndConsentWhileValid() {
        VTNewCardView view = new VTNewCardView(mActivity);
        mActivity.setContentView(view);
        RecordingListener listener = new RecordingListener();
        view.setListener(listener);
        Button submit = (Button) view.findViewById(R.id.addCardView_button);
        assertFalse(submit.isEnabled());

        fillForm(view);
        assertTrue(submit.isEnabled());
        // The save checkbox starts checked, so clicking its label turns it off and the listener
        // receives false as the consent flag along with the details.
        view.findViewById(R.id.saveToVenmoTouchView_text).performClick();
        submit.performClick();
        assertEquals("4111111111111111", listener.mDetails.getAccountNumber());
        assertEquals(Boolean.FALSE, listener.mConsent);

        // clear disables submit again and re-checks the save checkbox, restoring the default
        // consent.
        view.clear();
        assertFalse(submit.isEnabled());
        assertEquals("", text(view, R.id.accountNumber));
        assertTrue(((CheckBox) view.findViewById(R.id.saveToVenmoTouchView_checkbox)).isChecked());
    }

    @Test
    public void checkBoxViewOpensOneDialogAtATimeAndTellsTheNewCardListener() {
        VTNewCardView view = new VTNewCardView(mActivity);
        mActivity.setContentView(view);
        RecordingListener listener = new RecordingListener();
        view.setListener(listener);
        view.setTosUrl("http://127.0.0.1/terms");

        // Each click shows a new AlertDialog, and opening the terms dismisses the tutorial still
        // on screen, so at most one is showing; each opening is reported to the listener in order.
        view.findViewById(R.id.saveToVenmoTouchView_howItWorks).performClick();
        AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tutorial.isShowing());
        assertEquals(Arrays.asList("tutorial"), listener.mViewed);

        view.findViewById(R.id.saveToVenmoTouchView_termsOfService).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(tutorial.isShowing());
        assertTrue(terms.isShowing());
        // The terms dialog loads the URL given to setTosUrl into its WebView.
        WebView webView = (WebView) terms.findViewById(R.id.termsOfService_webview);
        assertEquals("http://127.0.0.1/terms", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Arrays.asList("tutorial", "terms"), listener.mViewed);
    }

    @Test
    public void comboCardViewShowsTheSavedCardAndTheForm() {
        VTComboCardView view = new VTComboCardView(mActivity);
        mActivity.setContentView(view);
        // Of the Card constructor arguments, the third becomes the button text and the fifth the
        // description, as the assertions below show.
        Card card = new Card("card-1", "", "Use Visa 1111", "Visa 1111", "Visa ending in 1111",
                "pm-code-1", null, true, null);
        final List<Card> used = new ArrayList<Card>();
        view.getSavedCardView().setListener(new VTSavedCardView.Listener() {
            @Override
            public void onCardButtonClicked(Card clicked) {
                used.add(clicked);
            }
        });

        view.getSavedCardView().setCard(card);
        assertEquals("Visa ending in 1111", text(view, R.id.savedCardView_description));
        Button use = (Button) view.findViewById(R.id.savedCardView_button);
        assertEquals("Use Visa 1111", use.getText().toString());
        // The click hands the listener the very Card that was set.
        use.performClick();
        assertEquals(Arrays.asList(card), used);
        assertSame(view.getNewCardView(), view.findViewById(R.id.addCardView_editor).getParent());
    }

    /**
     * Keeps the last submission and every view event; mConsent is a Boolean, so it stays null
     * until a submission arrives.
     */
    private static class RecordingListener implements VTNewCardView.Listener {
        CardDetails mDetails;
        Boolean mConsent;
        final List<String> mViewed = new ArrayList<String>();

        @Override
        public void onCardDetailsSubmitted(CardDetails cardDetails, boolean saveToVenmoTouch) {
            mDetails = cardDetails;
            mConsent = saveToVenmoTouch;
        }

        @Override
        public void onViewedTutorial() {
            mViewed.add("tutorial");
        }

        @Override
        public void onViewedTermsOfService() {
            mViewed.add("terms");
        }
    }
}
