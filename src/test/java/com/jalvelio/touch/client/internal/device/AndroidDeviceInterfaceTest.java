/*
 * Tests how AndroidDeviceInterface stores, finds and announces the session token, and how it
 * derives a device identifier. They run under Robolectric's fake package manager and system
 * properties. Each test builds its own instance through the constructor, so nothing cached in the
 * singleton leaks in. Setting mLocalOnly limits the token lookup to this app's own sources;
 * clearing it lets the lookup read the token files of other installed apps as well.
 */
package com.jalvelio.touch.client.internal.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInterfaceTest {

    /**
     * Installed apps carry this signature, and a test can give it to this package too, so that the
     * signatures match.
     */
    private static final Signature OUR_SIGNATURE = new Signature("beef");

    private Application mApp;
    private AndroidDeviceInterface mDevice;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDevice = newInstance();
    }

    /**
     * A new instance over this test's application, as a new process of the app would get, with
     * nothing cached.
     */
    private AndroidDeviceInterface newInstance() throws Exception {
        Constructor<AndroidDeviceInterface> constructor =
                AndroidDeviceInterface.class.getDeclaredConstructor(Context.class);
        // setAccessible is needed because the constructor is not public. The result is an instance
        // separate from the one getSingletonInstance returns.
        constructor.setAccessible(true);
        return constructor.newInstance(mApp);
    }

    @Test
    public void setSessionTokenWritesTheFileThatANewInstanceReads() throws Exception {
        mDevice.setSessionToken("token-1");

        assertEquals("token-1", mDevice.getSessionToken());
        File file = mDevice.getSessionTokenFile(mApp.getPackageName());
        assertEquals("token-1\n", new String(Files.readAllBytes(file.toPath())));
        AndroidDeviceInterface fresh = newInstance();
        // mLocalOnly stops the new instance from consulting other apps, so the token can only come
        // from this app's file.
        fresh.mLocalOnly = true;
        assertEquals("token-1", fresh.getSessionToken());
    }

    @Test
    public void getSessionTokenPrefersCacheThenPropertyThenFile() throws Exception {
        // With nothing stored anywhere the token is the empty string, not null.
        assertEquals("", mDevice.getSessionToken());

        // Written through another instance, so mDevice holds no cached value and has to read the
        // file.
        newInstance().setSessionToken("file-token");
        assertEquals("file-token", mDevice.getSessionToken());

        ShadowSystemProperties.override("vt.token", "property-token");
        assertEquals("property-token", mDevice.getSessionToken());

        // Once setSessionToken has cached a value on this instance, later property changes no
        // longer affect what it returns.
        mDevice.setSessionToken("cached-token");
        ShadowSystemProperties.override("vt.token", "other-property-token");
        assertEquals("cached-token", mDevice.getSessionToken());
    }

    @Test
    public void getSessionTokenTakesTheNewestTokenOfAnotherEnabledAppWithOurSignature()
            throws Exception {
        // This app must carry OUR_SIGNATURE as well, because another app's token counts only when
        // the signatures match.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .signatures = new Signature[] {OUR_SIGNATURE};
        // Last-modified times decide which token is newest. The empty, disabled and differently
        // signed apps have newer files but are skipped, which leaves newer-token, at 2000000 ms,
        // as the newest usable one.
        installApp("com.example.older", true, "older-token", 1000000L);
        installApp("com.example.newer", true, "newer-token", 2000000L);
        installApp("com.example.empty", true, "", 3000000L);
        installApp("com.example.disabled", false, "disabled-token", 4000000L);
        installApp("com.example.untrusted", true, "untrusted-token", 5000000L)
                .signatures = new Signature[] {new Signature("cafe")};

        mDevice.mLocalOnly = true;
        // Limited to local sources, the lookup ignores the other apps, and this app has no file
        // yet.
        assertEquals("", mDevice.getSessionToken());

        mDevice.mLocalOnly = false;
        assertEquals("newer-token", mDevice.getSessionToken());
        // The token found was also written to this app's own file, since a fresh local-only
        // instance reads it back.
        AndroidDeviceInterface fresh = newInstance();
        fresh.mLocalOnly = true;
        assertEquals("newer-token", fresh.getSessionToken());
    }

    private PackageInfo installApp(String packageName, boolean enabled, String token,
            long modified) throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.signatures = new Signature[] {OUR_SIGNATURE};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.metaData = new Bundle();
        // Setting the venmo_touch.enabled flag to false leaves the app out of the search.
        packageInfo.applicationInfo.metaData.putBoolean("venmo_touch.enabled", enabled);
        shadowOf(mApp.getPackageManager()).installPackage(packageInfo);

        File file = mDevice.getSessionTokenFile(packageName);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write((token + "\n").getBytes());
        out.close();
        assertTrue(file.setLastModified(modified));
        return packageInfo;
    }

    @Test
    public void announceNewSessionTokenReachesOnlyReceiversWithThePermission() {
        List<Intent> received = new ArrayList<Intent>();
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(AndroidDeviceInterface.ACTION_SERVICE_UPDATE));

        mDevice.announceNewSessionToken("token-2");
        // The broadcast is delivered through the main looper, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-2", received.get(0).getStringExtra(AndroidDeviceInterface.EXTRA_TOKEN));

        // An app that does not hold the permission.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .requestedPermissions = new String[0];
        shadowOf(mApp).denyPermissions(AndroidDeviceInterface.PERMISSION_SERVICE_UPDATE);
        mDevice.announceNewSessionToken("token-3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void getDeviceIdentifierHashesAndroidIdOrRandomBytesUnlessOverridden() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // The first 8 hex characters of SHA-256("android-1").
        String expected = "8202a8e7";
        assertEquals(expected, mDevice.getDeviceIdentifier());
        assertEquals(expected, mDevice.getDeviceIdentifier());

        // The vt.device_id property takes the place of the hash. An empty value counts as not set.
        ShadowSystemProperties.override("vt.device_id", "device-1");
        assertEquals("device-1", mDevice.getDeviceIdentifier());

        ShadowSystemProperties.override("vt.device_id", "");
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String random = mDevice.getDeviceIdentifier();
        assertTrue(random.matches("[0-9a-f]{8}"));
        // Without an ANDROID_ID each call draws new random bytes, so two calls differ, while the
        // result is still 8 lowercase hex characters.
        assertNotEquals(random, mDevice.getDeviceIdentifier());
    }
}
