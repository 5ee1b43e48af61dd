/*
 * Drives the example from end to end without a device. It starts the local stub server, points the
 * activity at it through a system property and seeds the device's session token. It then creates
 * the activity, waits for the background card fetch, types each field one character at a time and
 * clicks the add button. The property and the token must be in place before setup(), because
 * onCreate reads the property and builds its client at that moment.
 */
package com.jalvelio.touch.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvelio.touch.R;
import com.jalvelio.touch.client.internal.device.AndroidDeviceInterface;
import com.jalvelio.touch.stubs.TouchApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs ExampleActivity under Robolectric against the stubs/ server on 127.0.0.1, then fills the
 * form as a user would and taps submit. Not a test: it asserts nothing. Settings (-D):
 * example.token, example.number, example.expiry (MMYY), example.code and example.zip.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        TouchApiServer server = TouchApiServer.start();
        System.setProperty("touch.base_url", server.getBaseUrl());
        // Stored before the activity exists, so the activity's first request can already carry
        // this token.
        AndroidDeviceInterface.getSingletonInstance(RuntimeEnvironment.getApplication())
                .setSessionToken(System.getProperty("example.token", "token-ada"));

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Waits, up to 5 seconds, for the saved card that the activity fetches on its own thread.
        TextView savedCard = (TextView) activity.findViewById(R.id.savedCardView_description);
        for (int i = 0; i < 50 && savedCard.getText().length() == 0; i++) {
            Thread.sleep(100);
            // Idling the main looper runs any task the fetch thread has posted with runOnUiThread,
            // and that task is what fills in the description.
            shadowOf(Looper.getMainLooper()).idle();
        }

        type(activity, R.id.accountNumber, System.getProperty("example.number", "4111111111111111"));
        type(activity, R.id.expiration, System.getProperty("example.expiry", "1230"));
        type(activity, R.id.securityCode, System.getProperty("example.code", "123"));
        type(activity, R.id.zipCode, System.getProperty("example.zip", "94107"));
        activity.findViewById(R.id.addCardView_button).performClick();
        server.stop();
    }

    private static void type(ExampleActivity activity, int id, String keys) {
        EditText field = (EditText) activity.findViewById(id);
        // Appending one character at a time fires the field's text watcher on every keystroke, so
        // each formatter sees the same growing input a user would type. For example, in the expiry
        // field "1" stays "1", "12" becomes "12/", then "12/3", then "12/30".
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }
}
