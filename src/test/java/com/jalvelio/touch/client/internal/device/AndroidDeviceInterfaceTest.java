package com.jalvelio.touch.client.internal.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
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

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInterfaceTest {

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
        fresh.mLocalOnly = true;
        assertEquals("token-1", fresh.getSessionToken());
    }

    @Test
    public void getSessionTokenPrefersCacheThenPropertyThenFile() throws Exception {
        assertEquals("", mDevice.getSessionToken());

        newInstance().setSessionToken("file-token");
        assertEquals("file-token", mDevice.getSessionToken());

        ShadowSystemProperties.override("vt.token", "property-token");
        assertEquals("property-token", mDevice.getSessionToken());

        mDevice.setSessionToken("cached-token");
        ShadowSystemProperties.override("vt.token", "other-property-token");
        assertEquals("cached-token", mDevice.getSessionToken());
    }

    @Test
    public void getSessionTokenTakesTheNewestTokenOfAnotherEnabledApp() throws Exception {
        installApp("com.example.older", true, "older-token", 1000000L);
        installApp("com.example.newer", true, "newer-token", 2000000L);
        installApp("com.example.empty", true, "", 3000000L);
        installApp("com.example.disabled", false, "disabled-token", 4000000L);

        mDevice.mLocalOnly = true;
        assertEquals("", mDevice.getSessionToken());

        mDevice.mLocalOnly = false;
        assertEquals("newer-token", mDevice.getSessionToken());
        AndroidDeviceInterface fresh = newInstance();
        fresh.mLocalOnly = true;
        assertEquals("newer-token", fresh.getSessionToken());
    }

    private void installApp(String packageName, boolean enabled, String token, long modified)
            throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.metaData = new Bundle();
        packageInfo.applicationInfo.metaData.putBoolean("venmo_touch.enabled", enabled);
        shadowOf(mApp.getPackageManager()).installPackage(packageInfo);

        File file = mDevice.getSessionTokenFile(packageName);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write((token + "\n").getBytes());
        out.close();
        assertTrue(file.setLastModified(modified));
    }

    @Test
    public void announceNewSessionTokenBroadcastsTheToken() {
        mDevice.announceNewSessionToken("token-2");

        Intent intent = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals(AndroidDeviceInterface.ACTION_SERVICE_UPDATE, intent.getAction());
        assertEquals("token-2", intent.getStringExtra(AndroidDeviceInterface.EXTRA_TOKEN));
    }

    @Test
    public void getDeviceIdentifierHashesAndroidIdOrRandomBytesUnlessOverridden() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // The first 8 hex characters of SHA-256("android-1").
        String expected = "8202a8e7";
        assertEquals(expected, mDevice.getDeviceIdentifier());
        assertEquals(expected, mDevice.getDeviceIdentifier());

        ShadowSystemProperties.override("vt.device_id", "device-1");
        assertEquals("device-1", mDevice.getDeviceIdentifier());

        ShadowSystemProperties.override("vt.device_id", "");
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String random = mDevice.getDeviceIdentifier();
        assertTrue(random.matches("[0-9a-f]{8}"));
        assertNotEquals(random, mDevice.getDeviceIdentifier());
    }
}
