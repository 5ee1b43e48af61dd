/*
 * Consent row with a checkbox and two links. Tapping the label toggles the box, one link opens a
 * tutorial dialog, and the other opens a dialog whose WebView loads the terms page. Only the
 * dialog opened last is tracked in mDialog, and each link dismisses that one before showing its
 * own. After either dialog is shown, the optional Listener is told which one the user viewed.
 */
package com.jalvelio.touch.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelio.touch.R;
import com.jalvelio.touch.internal.view.Dialogs;

public class VTCheckBoxView extends RelativeLayout {

    public interface Listener {
        public void onViewedTutorial();
        public void onViewedTermsOfService();
    }

    // Views
    private CheckBox mConsentBox;
    private TextView mHowItWorksText;
    private TextView mTosText;

    /**
     * The dialog opened last; dismissDialogIfShowing clears it.
     */
    private AlertDialog mDialog;

    /**
     * Default terms address, which setTosUrl can replace. The value is read each time the terms
     * dialog is built.
     */
    private String mTosUrl = "https://venmosdk.braintreegateway.com/tos";

    private Listener mListener;

    public VTCheckBoxView(Context context) {
        super(context);
        init(context);
    }

    public VTCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VTCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.vt_check_box_view_layout, this, true);

        // Tapping the label text flips the checkbox as if the box itself were tapped.
        view.findViewById(R.id.saveToVenmoTouchView_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mConsentBox.toggle();
            }
        });

        mHowItWorksText = (TextView) view.findViewById(R.id.saveToVenmoTouchView_howItWorks);
        mHowItWorksText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHowItWorks();
            }
        });

        mTosText = (TextView) view.findViewById(R.id.saveToVenmoTouchView_termsOfService);
        mTosText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsOfService();
            }
        });

        // Assigned after the label listener is set, which works because that listener reads the
        // field only on click, after init has finished.
        mConsentBox = (CheckBox) view.findViewById(R.id.saveToVenmoTouchView_checkbox);
    }

    public void setTosUrl(String url) {
        mTosUrl = url;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public CheckBox getCheckBox() {
        return mConsentBox;
    }

    public boolean isChecked() {
        return mConsentBox.isChecked();
    }

    private void showHowItWorks() {
        dismissDialogIfShowing();

        mDialog = Dialogs.buildTutorialDialog(getContext(), null, null);
        mDialog.show();
        if (mListener != null) {
            mListener.onViewedTutorial();
        }
    }

    /**
     * Builds the terms view and starts loading the page first, then swaps dialogs, so the previous
     * dialog stays up until the new one is ready to show.
     */
    private void showTermsOfService() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.terms_of_service_layout, null, false);

        WebView webView = (WebView) view.findViewById(R.id.termsOfService_webview);
        webView.loadUrl(mTosUrl);
        // A transparent WebView background lets the dialog's own background show through the page
        // area.
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setInverseBackgroundForced(true)
                .setTitle(R.string.dialog_tos_title)
                .setPositiveButton(R.string.dialog_tos_close,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setView(view);

        dismissDialogIfShowing();
        mDialog = builder.show();
        if (mListener != null) {
            mListener.onViewedTermsOfService();
        }
    }

    /**
     * Forgets the reference whether or not the dialog is still showing, for example after the user
     * closed it with its own button.
     */
    private void dismissDialogIfShowing() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
