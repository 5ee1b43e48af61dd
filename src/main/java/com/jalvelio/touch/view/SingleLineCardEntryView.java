/*
 * Collects a card number, expiration date, security code and five-digit zip in one row, and
 * reports to a Listener whenever the combined validity flips. A ViewFlipper shows the card-number
 * field first. Once that field reports valid, the flipper slides to its next child, which shows
 * the last four digits beside the remaining fields, and focus moves on from expiration to security
 * code to zip. The card type reported by the number field sets the card image and the required
 * security code length, so the security code cannot count as valid until a type is known. Touching
 * the last-four text, or calling clear, flips back to the number field.
 */
package com.jalvelio.touch.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvelio.touch.R;
import com.jalvelio.touch.client.annotations.VisibleForTesting;
import com.jalvelio.touch.internal.card.CardType;
import com.jalvelio.touch.model.CardDetails;

public class SingleLineCardEntryView extends RelativeLayout {

    /**
     * Log tag used for the debug messages about card type and validation.
     */
    private static final String TAG = SingleLineCardEntryView.class.getSimpleName();

    public static final int YEAR_INVALID = 0;
    public static final int MONTH_INVALID = 0;

    /**
     * Last type reported by the card-number field. It is null until a type is recognized or after
     * the field reports none, and while null the security code is invalid and the generic images
     * are used.
     */
    private CardType mCardType = null;

    /**
     * Receives only changes of the overall validity, not every edit; see updateIsValid.
     */
    public interface Listener {
        public void onValidationStateChanged(boolean isValid);
    }

    // Views
    private ViewFlipper mViewFlipper;

    private ImageView mCardImageView;

    private AccountNumberEditText mCardNumberText;
    private TextView mCardLastFourText;

    private ExpirationDateEditText mExpirationText;
    private EditText mSecurityCodeText;

    private EditText mZipCodeText;

    /**
     * These two flags are cached from the child fields' own validation callbacks rather than
     * recomputed, and clear resets them.
     */
    private boolean mCardNumberTextIsValid = false;
    private boolean mExpirationTextIsValid = false;

    /**
     * Last value passed to the listener, so repeated notifications with an unchanged state are
     * suppressed.
     */
    private boolean mIsValid = false;

    /**
     * Number captured when the number field validates; goBack resets it to an empty string.
     */
    private String mValidatedCardNumber;

    private Listener mListener = null;

    public SingleLineCardEntryView(Context context) {
        super(context);
        init(context);
    }

    public SingleLineCardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleLineCardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor. It inflates the layout into this view, then wires each child's
     * callback so that each edit ends in updateIsValid; the layout must hold views with these ids
     * and types or the casts fail.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.single_line_card_entry_view_layout, this, true);

        mCardImageView = (ImageView) view.findViewById(R.id.cardImage);

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.paymentEntryFlipper);
        mCardNumberText = (AccountNumberEditText) view.findViewById(R.id.accountNumber);
        mCardLastFourText = (TextView) view.findViewById(R.id.cardLastFour);
        mExpirationText = (ExpirationDateEditText) view.findViewById(R.id.expiration);
        mSecurityCodeText = (EditText) view.findViewById(R.id.securityCode);
        mZipCodeText = (EditText) view.findViewById(R.id.zipCode);

        mCardNumberText.setListener(new AccountNumberEditText.Listener() {
            @Override
            public void onCardTypeChanged(CardType cardType) {
                handleCardTypeChanged(cardType);
            }

            @Override
            public void onValidationStateChanged(boolean isValid) {
                // Cache the flag before calling updateIsValid, since isValid reads it.
                mCardNumberTextIsValid = isValid;

                // Advance to the next step only on success; a failure just updates the cached
                // flag.
                if (mCardNumberTextIsValid) {
                    handleAccountNumberValidated(mCardNumberText.getCardNumber());
                }

                updateIsValid();
            }
        });

        mExpirationText.setListener(new ExpirationDateEditText.Listener() {
            @Override
            public void onValidationStateChanged(boolean isValid) {
                mExpirationTextIsValid = isValid;

                if (mExpirationTextIsValid) {
                    handleExpirationDateValidated(mExpirationText.getYear(),
                            mExpirationText.getMonth());
                }

                updateIsValid();
            }
        });

        mSecurityCodeText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // With no card type the expected length is unknown, so focus does not advance.
                if (mCardType != null) {
                    String text = s.toString();
                    // An exact length match moves focus to zip; for a type whose code length is 3,
                    // focus advances on the third digit.
                    if (text.length() == mCardType.getSecurityCodeLength()) {
                        handleSecurityCodeValidated(text);
                    }
                }
                updateIsValid();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mSecurityCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the security-code image while this field has focus and the card front when
                // it loses focus, with generic images when no type is known.
                int cardResId;
                if (hasFocus) {
                    if (mCardType != null) {
                        cardResId = mCardType.getSecurityCodeResource();
                    } else {
                        cardResId = R.drawable.bt_cvv;
                    }
                } else {
                    if (mCardType != null) {
                        cardResId = mCardType.getFrontResource();
                    } else {
                        cardResId = R.drawable.bt_generic_card;
                    }
                }
                mCardImageView.setImageResource(cardResId);
                mCardImageView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                        android.R.anim.fade_in));
            }
        });

        mZipCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Exactly five characters counts as complete here, while isZipCodeValid applies
                // the same length to the digits only.
                if (text.length() == 5) {
                    handleZipCodeValidated(text);
                }
                updateIsValid();
            }
        });

        mCardLastFourText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index bits. Returning true consumes the whole gesture,
                // so the text view never handles it.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    goBack();
                }
                return true;
            }
        });
    }

    /**
     * Returns to the card-number step. It does nothing when the flipper already shows its first
     * child, so clear can call it on either step.
     */
    private void goBack() {
        if (mViewFlipper.getDisplayedChild() == 0) {
            return;
        }

        mViewFlipper.setInAnimation(getContext(), android.R.anim.slide_in_left);
        mViewFlipper.setOutAnimation(getContext(), android.R.anim.slide_out_right);
        mViewFlipper.showPrevious();
        mValidatedCardNumber = "";
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Strips every non-digit, so "4111 1111" gives "41111111".
     */
    public String getAccountNumber() {
        return mCardNumberText.getText().toString().replaceAll("\\D", "");
    }

    public int getExpirationMonth() {
        return mExpirationText.getMonth();
    }

    public int getExpirationYear() {
        return mExpirationText.getYear();
    }

    public String getZip() {
        return mZipCodeText.getText().toString().replaceAll("\\D", "");
    }

    public String getSecurityCode() {
        return mSecurityCodeText.getText().toString().replaceAll("\\D", "");
    }

    /**
     * Computed fresh on each call from the cached number and expiration flags plus the current zip
     * and security-code text.
     */
    public boolean isValid() {
        return mCardNumberTextIsValid &&
                mExpirationTextIsValid &&
                isZipCodeValid() &&
                isSecurityCodeValid();
    }

    /**
     * Clearing the fields can fire their watchers before the flags are reset. The flags and
     * mIsValid are then forced to false directly, so a later updateIsValid notifies only when the
     * state becomes true again.
     */
    public void clear() {
        mCardNumberText.getText().clear();
        mSecurityCodeText.getText().clear();
        mExpirationText.getText().clear();
        mZipCodeText.getText().clear();
        mCardLastFourText.setText("");

        mCardNumberTextIsValid = false;
        mExpirationTextIsValid = false;
        mIsValid = false;

        goBack();
    }

    /**
     * Counts digits only, so "12-345" has 5 digits and passes.
     */
    private boolean isZipCodeValid() {
        return getZip().length() == 5;
    }

    /**
     * Needs a known card type: a 3-digit code passes only when the type's code length is 3.
     */
    private boolean isSecurityCodeValid() {
        return mCardType != null && getSecurityCode().length() == mCardType.getSecurityCodeLength();
    }

    @VisibleForTesting
    public View getCurrentSubView() {
        return mViewFlipper.getCurrentView();
    }

    /**
     * Returns null unless every field is valid; otherwise it builds the details from the
     * digit-stripped values.
     */
    public CardDetails getCardDetails() {
        if (!isValid()) {
            return null;
        }

        return new CardDetails(getAccountNumber(),
                getSecurityCode(),
                getExpirationYear(),
                getExpirationMonth(),
                getZip());
    }

    /**
     * Called by the number field. It fades in the matching image and stores the type used by the
     * later security-code checks.
     */
    private void handleCardTypeChanged(CardType cardType) {
        Log.d(TAG, "Card type changed: " + cardType);

        mCardImageView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_in));

        if (cardType == null) {
            mCardImageView.setImageResource(R.drawable.bt_generic_card);
        } else {
            mCardImageView.setImageResource(cardType.getFrontResource());
        }

        mCardType = cardType;
    }

    /**
     * Moves to the second step and shows the last four characters of the validated number, so
     * "4111111111111111" shows "1111", then hands focus to expiration.
     */
    private void handleAccountNumberValidated(String cardNumber) {
        Log.d(TAG, "Validation success");
        mValidatedCardNumber = cardNumber;
        mViewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
        mViewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
        mViewFlipper.showNext();
        int len = mValidatedCardNumber.length();
        mCardLastFourText.setText(mValidatedCardNumber.substring(len - 4, len));

        mExpirationText.requestFocus();
    }

    /**
     * Moves focus to the security code and caps its input at the current type's code length.
     */
    private void handleExpirationDateValidated(int year, int month) {
        mSecurityCodeText.requestFocus();
        mSecurityCodeText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(mCardType.getSecurityCodeLength())
        });
    }

    private void handleSecurityCodeValidated(String securityCode) {
        mZipCodeText.requestFocus();
    }

    /**
     * Hides the keyboard once the zip is complete. The watcher calls updateIsValid again right
     * after, and that second call returns early because the state has not changed.
     */
    private void handleZipCodeValidated(String zipCode) {
        dismissKeyboard();
        updateIsValid();
    }

    /**
     * Notifies the listener only on a transition, such as false to true when the last field
     * completes, and not on later edits that keep it valid.
     */
    private void updateIsValid() {
        boolean isValid = isValid();
        if (isValid == mIsValid) {
            return;
        }
        mIsValid = isValid;
        if (mListener != null) {
            mListener.onValidationStateChanged(mIsValid);
        }
    }

    /**
     * Hides the soft keyboard for the window this view is attached to.
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

}
