/*
 * Inflates the saved-card layout into itself and wires up its button. setCard keeps the Card and
 * fills both labels from it, and a click hands that same Card to the listener. Clicks before
 * setCard, or with no listener set, are ignored.
 */
package com.jalvelio.touch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelio.touch.R;
import com.jalvelio.touch.client.internal.models.Card;

/**
 * Shows a saved card's description and a button that offers it. The caller sets the card and
 * hears the button through its Listener.
 */
public class VTSavedCardView extends RelativeLayout {

    public interface Listener {
        public void onCardButtonClicked(Card card);
    }

    // Views
    private TextView mDescriptionText;
    private Button mButton;

    private Card mCard;
    private Listener mListener;

    public VTSavedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so this view is the parent, and the lookups below search its
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.vt_saved_card_view_layout, this, true);

        mDescriptionText = (TextView) view.findViewById(R.id.savedCardView_description);
        mButton = (Button) view.findViewById(R.id.savedCardView_button);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mCard != null) {
                    mListener.onCardButtonClicked(mCard);
                }
            }
        });
    }

    public void setCard(Card card) {
        mCard = card;
        // card must not be null, because its getters are called at once.
        mDescriptionText.setText(card.getDescriptionText());
        mButton.setText(card.getButtonText());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
