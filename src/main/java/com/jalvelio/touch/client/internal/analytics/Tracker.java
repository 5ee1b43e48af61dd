/*
 * Sends named analytics events to the backend without blocking the caller. trackEventAsync queues
 * each event on one background thread, which hands it to VenmoTouchApi.sendAnalyticsWithName, so
 * events go out one at a time in the order they were queued.
 */
package com.jalvelio.touch.client.internal.analytics;

import android.util.Log;

import com.jalvelio.touch.client.internal.api.VenmoTouchApi;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    private static final String TAG = Tracker.class.getSimpleName();
    private static final boolean DEBUG = true;

    private final VenmoTouchApi mApi;

    /**
     * A single worker thread means a slow or failing post delays later events but never runs
     * alongside them.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Event names given to trackEventAsync; each is sent unchanged as the event_name parameter.
     */
    public interface Event {
        String DOWNLOAD_VENMO_CARD_WIDGET = "tapped_download_venmo_from_card_widget_modal";
        String DOWNLOAD_VENMO_CHECKBOX = "tapped_download_venmo_from_checkbox_modal";

        String TAPPED_USE_CARD = "tapped_use_card";

        String VIEWED_TUTORIAL_CARD_WIDGET = "viewed_how_it_works_from_card_widget";
        String VIEWED_TUTORIAL_CHECKBOX = "viewed_how_it_works_from_checkbox";
        String VIEWED_TOS = "viewed_tos";

        String VIEWED_CHECKBOX = "viewed_checkbox";
        String VIEWED_USE_CARD_BUTTON = "viewed_use_card_button";

    }
    public Tracker(final VenmoTouchApi api) {
        mApi = api;
    }

    public void trackEventAsync(final String event) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // An IOException, including a Volley error wrapped by VenmoTouchApi, is logged and
                // dropped, so a failed event is not retried.
                try {
                    Log.d(TAG, String.format("Posting event: %s", event));
                    mApi.sendAnalyticsWithName(event);
                } catch (IOException e) {
                    Log.w(TAG, String.format("Posting event %s failed: %s", event, e), e);
                }
            }
        });
    }
}
