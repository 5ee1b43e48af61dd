/*
 * Wraps the single-line card editor with the consent checkbox and a submit button. The editor's
 * validity changes enable or disable the button, and a click passes the card details and the
 * checkbox state to the Listener. The same Listener is also set on the consent view, so one object
 * receives the submit, tutorial and terms callbacks.
 */
package com.jalvelio.touch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalvelio.touch.R;
import com.jalvelio.touch.model.CardDetails;

public class VTNewCardView extends RelativeLayout {

    private static final String TAG = VTNewCardView.class.getSimpleName();

    /**
     * Extends the consent listener so that setListener can hand the same object to VTCheckBoxView.
     */
    public interface Listener extends VTCheckBoxView.Listener {
        public void onCardDetailsSubmitted(CardDetails cardDetails, boolean saveToVenmoTouch);
        public void onViewedTutorial();
        public void onViewedTermsOfService();
    }

    // Views
    private SingleLineCardEntryView mEditor;
    private VTCheckBoxView mConsentView;
    private Button mSubmitButton;

    // Listener
    private Listener mListener;

    public VTNewCardView(Context context) {
        super(context);
        init(context);
    }

    public VTNewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VTNewCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.vt_new_card_view_layout, this, true);

        mEditor = (SingleLineCardEntryView) view.findViewById(R.id.addCardView_editor);
        mEditor.setListener(new SingleLineCardEntryView.Listener() {

            @Override
            public void onValidationStateChanged(boolean isValid) {
                // Becoming valid enables the button and moves focus to it; becoming invalid
                // disables it.
                if (isValid) {
                    handleOnAllFieldsEntered();
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }
        });

        mConsentView = (VTCheckBoxView) view.findViewById(R.id.addCardView_saveToVenmoTouch);

        mSubmitButton = (Button) view.findViewById(R.id.addCardView_button);
        mSubmitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleOnSubmit();
            }
        });
    }

    /**
     * Resets the editor, checks the consent box by default and disables submit until the editor
     * reports valid again.
     */
    public void clear() {
        mEditor.clear();
        mConsentView.getCheckBox().setChecked(true);
        mSubmitButton.setEnabled(false);
    }

    public void setListener(Listener listener) {
        mListener = listener;
        mConsentView.setListener(listener);
    }

    public void setTosUrl(String url) {
        mConsentView.setTosUrl(url);
    }

    private void handleOnAllFieldsEntered() {
        mSubmitButton.setEnabled(true);
        mSubmitButton.requestFocus();
    }

    /**
     * Checks validity again at click time, since the button state only follows the editor's
     * notifications. With no listener set, the click does nothing.
     */
    private void handleOnSubmit() {
        if (!mEditor.isValid()) {
            Log.w(TAG, "Card entry is not valid; not submitting.");
            return;
        }
        if (mListener != null) {
            CardDetails cardDetails = mEditor.getCardDetails();
            if (cardDetails == null) {
                Log.e(TAG, "getCardDetails returned null; ignoring.");
                return;
            }
            mListener.onCardDetailsSubmitted(cardDetails, mConsentView.isChecked());
        }
    }
}
