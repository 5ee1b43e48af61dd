/*
 * Exercises VenmoTouchApi over real HTTP, through HurlStack, against the in-process stub server.
 * Each test gets a fresh server, a fixed ANDROID_ID and a device holding a known session token,
 * and the server is stopped afterwards. The tests cover fetching cards, verifying a card,
 * confirming a token, sending analytics both directly and through the asynchronous Tracker, and
 * logout. They also cover how failures surface and which JSON keys the model classes use.
 */
package com.jalvelio.touch.client.internal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.android.volley.toolbox.HurlStack;
import com.jalvelio.touch.client.internal.analytics.Tracker;
import com.jalvelio.touch.client.internal.device.AndroidDeviceInterface;
import com.jalvelio.touch.client.internal.models.ApiMeta;
import com.jalvelio.touch.client.internal.models.AuthenticationAnswer;
import com.jalvelio.touch.client.internal.models.AuthenticationQuestion;
import com.jalvelio.touch.client.internal.models.AuthenticationResult;
import com.jalvelio.touch.client.internal.models.Card;
import com.jalvelio.touch.stubs.TouchApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenmoTouchApiTest {

    private TouchApiServer mServer;
    private AndroidDeviceInterface mDevice;
    private VenmoTouchApi mApi;

    @Before
    public void setUp() throws IOException {
        mServer = TouchApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Without an ANDROID_ID the device identifier is random on every call (see
        // AndroidDeviceInterfaceTest). The identifier the API sends would then differ from the one
        // sendTokenRenewedConfirmsTheTokenForThisDevice reads back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        mDevice = AndroidDeviceInterface.getSingletonInstance(app);
        // Reset before every test, because failuresBecomeErrorsOrIOExceptions replaces the token
        // on this same device object.
        mDevice.setSessionToken("token-ada");
        mApi = newApi(mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private VenmoTouchApi newApi(String baseUrl) {
        // Only the base URL varies between clients here. failuresBecomeErrorsOrIOExceptions
        // appends missing/ to it to get HTTP errors.
        return new VenmoTouchApi(new HurlStack(), baseUrl, "merchant-1", mDevice, "touch-test");
    }

    @Test
    public void getCardsReturnsTheSessionsCardsUserAndMerchant() throws IOException {
        GetCardsResponse response = mApi.getCards();

        assertTrue(response.getErrors().isEmpty());
        assertEquals("token-ada", response.getMeta().getNextSessionToken());
        assertEquals("Ada Lovelace", response.getUser().getFullName());
        assertEquals("Corner Books", response.getMerchant().getName());
        Card card = response.getCards().get(0);
        assertEquals("card-1", card.getCardId());
        assertEquals("Visa ending in 1111", card.getDescriptionText());
        assertEquals("Use Visa 1111", card.getButtonText());
        assertEquals("pm-code-1", card.getAuthenticationToken());
        assertEquals("Corner Books", card.getMerchants().get(0).getName());
        assertTrue(card.isSelected());
        AuthenticationQuestion question = card.getAuthenticationQuestions().get(0);
        assertEquals("Security code", question.getText());
        assertEquals("cvv", question.getType());
        assertEquals("number", question.getKeyboardType());
    }

    @Test
    public void verifyCardReturnsThePaymentMethodCodeOnlyWhenAllAnswersAreRight() throws IOException {
        Card card = mApi.getCards().getCards().get(0);

        VerifyCardResponse right = mApi.verifyCard(card,
                Arrays.asList(new AuthenticationAnswer("cvv", "123")));
        AuthenticationResult result = right.getAuthenticationResponses().get(0);
        assertEquals("cvv", result.getType());
        assertTrue(result.isVerified());
        assertEquals("pm-code-1", right.getPaymentMethodCode());

        // The same card with a wrong answer gives verified false with a message. The payment
        // method code is then empty, not null.
        VerifyCardResponse wrong = mApi.verifyCard(card,
                Arrays.asList(new AuthenticationAnswer("cvv", "999")));
        assertFalse(wrong.getAuthenticationResponses().get(0).isVerified());
        assertEquals("Incorrect answer", wrong.getAuthenticationResponses().get(0).getMessage());
        assertEquals("", wrong.getPaymentMethodCode());
    }

    @Test
    public void sendTokenRenewedConfirmsTheTokenForThisDevice() throws IOException {
        mApi.sendTokenRenewed();

        // The stub records which device identifier confirmed each token. Equality shows the
        // request carried both this device's identifier and the current token.
        assertEquals(mDevice.getDeviceIdentifier(), mServer.getConfirmedDevice("token-ada"));
    }

    @Test
    public void analyticsEventsReachTheServerDirectlyAndThroughTheTracker() throws Exception {
        mApi.sendAnalyticsWithName(Tracker.Event.VIEWED_CHECKBOX);
        new Tracker(mApi).trackEventAsync(Tracker.Event.VIEWED_TOS);

        List<String> expected = Arrays.asList(Tracker.Event.VIEWED_CHECKBOX, Tracker.Event.VIEWED_TOS);
        // Tracker posts from another thread, so the test polls for up to 100 × 50 ms, which is 5
        // seconds. The direct event is expected first because it is sent first.
        for (int i = 0; i < 100 && !mServer.getEvents().equals(expected); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, mServer.getEvents());
    }

    @Test
    public void logoutEndsTheSession() throws IOException {
        assertTrue(mApi.logout().getErrors().isEmpty());

        GetCardsResponse after = mApi.getCards();
        // After logout the same token is refused. The server answers with an invalid_session error
        // and no cards, not an HTTP failure, so getCards returns normally.
        assertEquals("invalid_session", after.getErrors().get(0).getId());
        assertTrue(after.getCards().isEmpty());
    }

    @Test
    public void failuresBecomeErrorsOrIOExceptions() throws Exception {
        mDevice.setSessionToken("no-such-token");
        // An unknown token is an API-level error in the body, not an exception.
        GetCardsResponse unknown = mApi.getCards();
        assertEquals("invalid_session", unknown.getErrors().get(0).getId());
        assertTrue(unknown.getCards().isEmpty());

        // A path the stub does not serve returns an HTTP error status, and getCards turns that
        // into an IOException instead of a response.
        VenmoTouchApi missing = newApi(mServer.getBaseUrl() + "missing/");
        try {
            missing.getCards();
            fail("an HTTP error must become an IOException");
        } catch (IOException expected) {
        }

        // The tracker only logs the failure, on its own thread.
        new Tracker(missing).trackEventAsync(Tracker.Event.TAPPED_USE_CARD);
        boolean logged = false;
        for (int i = 0; i < 100 && !logged; i++) {
            Thread.sleep(50);
            // ShadowLog captures android.util.Log calls. The line under tag Tracker is the only
            // visible sign of the failed post.
            logged = ShadowLog.getLogsForTag("Tracker").stream()
                    .anyMatch(log -> log.msg.contains("Posting event tapped_use_card failed"));
        }
        assertTrue(logged);
    }

    @Test
    public void jsonUsesTheServersKeys() {
        ApiMeta meta = ApiMeta.fromJsonData(
                "{\"next_session_token\":\"t2\",\"rotate_token\":true,\"is_live\":true}");
        assertEquals("t2", meta.getNextSessionToken());
        assertTrue(meta.shouldRotateToken());
        assertTrue(meta.isLive());

        String json = new VerifyCardRequest("card-1",
                Arrays.asList(new AuthenticationAnswer("cvv", "123"))).toJson();
        // Serialisation writes snake_case keys, with the card id under payment_method_code. The
        // round trip through fromJsonReader must read the same keys back.
        assertEquals("{\"payment_method_code\":\"card-1\",\"authentication\":"
                + "[{\"authentication_id\":\"cvv\",\"user_response\":\"123\"}]}", json);
        VerifyCardRequest request = VerifyCardRequest.fromJsonReader(new StringReader(json));
        assertEquals("123", request.getAnswers().get(0).getAnswer());

        LogoutResponse logout = LogoutResponse.fromJsonData(
                "{\"errors\":[{\"id\":\"e1\",\"type\":\"request\",\"description\":\"d\"}]}");
        assertEquals("d", logout.getErrors().get(0).getDescription());
    }
}
