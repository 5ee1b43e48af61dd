/*
 * Base class for the card form's input fields. Before each change, a TextWatcher records whether
 * the edit is a pure deletion; after the change it asks the subclass to format the text. If
 * formatting alters the text, the text is replaced and the watcher runs again on the result, so
 * formatting repeats until the text stops changing. Only text that formatting leaves unchanged
 * reaches onTextFormatted and validation.
 */
package com.jalvelio.touch.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that runs every edit through its TextChangeFormatter, then validates the formatted
 * text and reports the validity only when it changes.
 */
abstract class FormattedEditText extends EditText implements TextChangeFormatter {

    /**
     * Starts false, so the first valid text reports true, while an empty or partial field reports
     * nothing.
     */
    private boolean mIsValid = false;

    /**
     * The text that the current edit removes, or null when it adds or replaces text.
     */
    private String mDeleted;

    FormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // after == 0 means count characters are removed and none are inserted. An
                // insertion or replacement stores null, which routes the edit to onTextAdded.
                mDeleted = after == 0 ? s.subSequence(start, start + count).toString() : null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String formatted = mDeleted != null ? onTextDeleted(text, mDeleted) : onTextAdded(text);
                if (!formatted.equals(text)) {
                    // Re-enters this watcher, which then validates the formatted text.
                    s.replace(0, s.length(), formatted);
                    return;
                }
                onTextFormatted(text);
                boolean isValid = validate(text) == VALIDATION_SUCCESS;
                if (isValid != mIsValid) {
                    mIsValid = isValid;
                    onValidationStateChanged(isValid);
                }
            }
        });
    }

    /**
     * Called with each formatted text before it is validated.
     */
    void onTextFormatted(String text) {}

    abstract void onValidationStateChanged(boolean isValid);
}
