/*
 * Builds the sample screen. It creates a combo card view, one API client with a tracker over it,
 * and a listener on the new-card form that prints submissions and turns tutorial and terms views
 * into tracking events. Saved cards are fetched on a background thread, and the result is posted
 * back to the main thread, where showFirstCard updates the views. The base URL property is read
 * once, in onCreate, so it must be set before the activity is created.
 */
package com.jalvelio.touch.example;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.toolbox.HurlStack;
import com.jalvelio.touch.client.internal.analytics.Tracker;
import com.jalvelio.touch.client.internal.api.GetCardsResponse;
import com.jalvelio.touch.client.internal.api.VenmoTouchApi;
import com.jalvelio.touch.client.internal.device.AndroidDeviceInterface;
import com.jalvelio.touch.client.internal.models.Card;
import com.jalvelio.touch.model.CardDetails;
import com.jalvelio.touch.view.VTComboCardView;
import com.jalvelio.touch.view.VTNewCardView;

import java.io.IOException;

/**
 * The host app's part: places a VTComboCardView, loads the first saved card into it and prints
 * what the new-card form hands back on submit. The API's base URL is the setting touch.base_url.
 */
public class ExampleActivity extends Activity {

    private static final String MERCHANT_ID = "merchant-1";

    private VTComboCardView mComboCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mComboCardView = new VTComboCardView(this);
        setContentView(mComboCardView);

        // One client serves both the card fetch and the tracker. The device interface comes from
        // getSingletonInstance, so whatever session token it holds when a request is made is the
        // one used.
        final VenmoTouchApi api = new VenmoTouchApi(new HurlStack(),
                System.getProperty("touch.base_url"), MERCHANT_ID,
                AndroidDeviceInterface.getSingletonInstance(this), "touch-example");
        final Tracker tracker = new Tracker(api);

        mComboCardView.getNewCardView().setListener(new VTNewCardView.Listener() {
            @Override
            public void onCardDetailsSubmitted(CardDetails cardDetails, boolean saveToVenmoTouch) {
                System.out.println("Submitted: " + cardDetails + ", save card: " + saveToVenmoTouch);
            }

            @Override
            public void onViewedTutorial() {
                tracker.trackEventAsync(Tracker.Event.VIEWED_TUTORIAL_CHECKBOX);
            }

            @Override
            public void onViewedTermsOfService() {
                tracker.trackEventAsync(Tracker.Event.VIEWED_TOS);
            }
        });

        // VenmoTouchApi blocks until the server answers, so it is called off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final GetCardsResponse response = api.getCards();
                    // showFirstCard changes views, so it has to run on the main thread. response
                    // is final so that the inner Runnable can capture it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFirstCard(response);
                        }
                    });
                } catch (IOException e) {
                    // A network failure is only printed. The saved-card view keeps its empty
                    // description, and the new-card form stays usable.
                    System.out.println("Could not fetch saved cards: " + e);
                }
            }
        }).start();
    }

    private void showFirstCard(GetCardsResponse response) {
        // An error does not end the method. Only the first error is printed, and any cards the
        // response still carries are shown after it.
        if (!response.getErrors().isEmpty()) {
            System.out.println("Server error: " + response.getErrors().get(0).getDescription());
        }
        // With no cards the saved-card view is left untouched. RunExample's wait loop then runs
        // for its full five seconds before typing.
        if (response.getCards().isEmpty()) {
            return;
        }
        Card card = response.getCards().get(0);
        mComboCardView.getSavedCardView().setCard(card);
        System.out.println("Saved card: " + card.getDescriptionText() + " [" + card.getButtonText() + "] of "
                + response.getUser().getFullName());
    }
}
