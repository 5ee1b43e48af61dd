/*
 * Groups a saved-card view and a new-card view, each with its title, in one inflated layout. It
 * adds no behaviour of its own: callers reach the four child views through the getters and
 * configure them directly. The children are looked up once in init, so the layout must contain
 * views with these ids and types.
 */
package com.jalvelio.touch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelio.touch.R;

public class VTComboCardView extends RelativeLayout {

    // Views
    private TextView mSavedCardTitle;
    private VTSavedCardView mSavedCardView;

    private TextView mNewCardTitle;
    private VTNewCardView mNewCardView;

    public VTComboCardView(Context context) {
        super(context);
        init(context);
    }

    public VTComboCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VTComboCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor, so the getters return the inflated children whichever
     * constructor the platform or calling code uses.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.vt_combo_card_view_layout, this, true);

        mSavedCardTitle = (TextView) view.findViewById(R.id.comboCardView_savedCardTitle);
        mSavedCardView = (VTSavedCardView) view.findViewById(R.id.comboCardView_savedCard);

        mNewCardTitle = (TextView) view.findViewById(R.id.comboCardView_newCardTitle);
        mNewCardView = (VTNewCardView) view.findViewById(R.id.comboCardView_newCard);
    }

    public TextView getSavedCardTitle() {
        return mSavedCardTitle;
    }

    public VTSavedCardView getSavedCardView() {
        return mSavedCardView;
    }

    public TextView getNewCardTitle() {
        return mNewCardTitle;
    }

    public VTNewCardView getNewCardView() {
        return mNewCardView;
    }

}
