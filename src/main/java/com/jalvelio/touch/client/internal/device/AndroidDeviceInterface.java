/*
 * Stores and recovers an Android app's session token and derives a short device identifier.
 * getSessionToken tries these sources in order: an in-memory cache, the vt.token system property,
 * this app's private token file, and then the newest token file among other installed apps that
 * set the touch-enabled metadata flag and share this app's signature. A token borrowed from
 * another app is copied into the local file. setSessionToken writes the file and refreshes the
 * cache, and announceNewSessionToken broadcasts a token to receivers holding the permission. One
 * instance per process comes from getSingletonInstance, and token reads and writes synchronize on
 * it.
 */
package com.jalvelio.touch.client.internal.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.jalvelio.touch.client.annotations.VisibleForTesting;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AndroidDeviceInterface implements DeviceInterface {

	private static final String TAG = AndroidDeviceInterface.class.getSimpleName();
	private static final boolean DEBUG = true;

	/**
	 * Broadcast action sent by announceNewSessionToken; the token travels in the EXTRA_TOKEN
	 * extra.
	 */
	public static final String ACTION_SERVICE_UPDATE = "com.jalvelio.touch.UPDATE";
	public static final String EXTRA_TOKEN = "token";
	/**
	 * Only receivers holding this permission get the broadcast.
	 */
	public static final String PERMISSION_SERVICE_UPDATE = "com.jalvelio.touch.permission.UPDATE";

	private static final String SESSION_TOKEN_FILENAME = "_venmo_touch";
	private static final int ID_BYTES = 16;		// 16 bytes -> 128 bits of entropy for the deviceid
	private static final int SESSION_TOKEN_MAX_BYTES = 1024;	// prevent runaway token reads

	private final Context mContext;
	// A cache location, for performance purposes. We know that any time we set a token,
	// we keep using that one, unless we alter it. But if we do and then query the token
	// we might prefer to use that one because it should differ from the last one we set.
	@VisibleForTesting
	protected String mCachedSessionToken = null;

	// Debugging flag -- only check local tokens, don't fall back to other tokens as
	// best guess. Helps isolate results from tests.
	@VisibleForTesting
	protected boolean mLocalOnly = false;

	// Implementation of singleton -- only need one.
	private static WeakReference<AndroidDeviceInterface> sSingleton = new WeakReference<AndroidDeviceInterface>(null);

	private AndroidDeviceInterface(Context context) {
		// Only the application context is kept, so the long-lived singleton holds no reference to
		// the caller's own context.
		mContext = context.getApplicationContext();
	}

	public synchronized static AndroidDeviceInterface getSingletonInstance(Context context) {
		// The weak reference lets the instance be collected once no caller keeps it; a later call
		// then builds a new one with an empty cache.
		AndroidDeviceInterface instance = sSingleton == null ? null : sSingleton.get();
		if (instance == null)
			sSingleton = new WeakReference<AndroidDeviceInterface>(instance = new AndroidDeviceInterface(context.getApplicationContext()));

		return instance;
	}

	/**
	 * Never returns null: the result is the cache, a non-empty token from one of the sources, or
	 * "".
	 */
	public synchronized String getSessionToken() {
		// If we've set something that we've taken as true, use whatever that is, if it's non-null
		if (mCachedSessionToken != null) {
			return mCachedSessionToken;
		}

		// The property overrides every file but is neither written nor cached, so it is read again
		// on each call.
		String override = getProperty("vt.token");
		if (!Strings.isNullOrEmpty(override)) {
			Log.d(TAG, "Returning token from system property.");		// pull token from system property if it's set
			return override;
		}

		// A local hit does not fill the cache, so each call that misses the cache reads the file
		// again.
		String localToken = readToken(getSessionTokenFile(mContext.getPackageName()));
		if (!Strings.isNullOrEmpty(localToken)) {
			if (DEBUG)
				Log.d(TAG, "Returning local token");
			return localToken;
		}

		if (!mLocalOnly) {
			// If we don't have a saved token for this package, return the one found saved for another package.
			// If we return one, save this token under our package context for next time. Most recently modified
			// token wins.
			String remoteToken = findSessionToken();
			if (!Strings.isNullOrEmpty(remoteToken)) {
				Log.d(TAG, "Returning remote token");
				// Saving the borrowed token locally also caches it, so later calls return it
				// without scanning other apps.
				setSessionToken(remoteToken);
				return remoteToken;
			}
		}

		Log.d(TAG, "Did not find local or remote token");
		return "";
	}

	public synchronized void setSessionToken(String sessionToken) {
		Log.d(TAG, "Setting session token");
		try {
			// MODE_PRIVATE replaces any earlier content, so the file holds only the newest token.
			FileOutputStream fos = mContext.openFileOutput(SESSION_TOKEN_FILENAME, Context.MODE_PRIVATE);
			try {
				fos.write(sessionToken.getBytes());
				// readToken stops at this newline, so "abc" written here reads back as "abc".
				fos.write('\n');		// POSIX sensibility
				Log.d(TAG, "  .. success");
			} catch (IOException e) {
				Log.e(TAG, "Error writing session token", e);
			} finally {
				try {
					fos.close();
				} catch (IOException e1) {
				}
				// The cache is set in finally, so it takes the new token even when the write
				// failed; only a failure to open the file leaves the old cache in place.
				mCachedSessionToken = sessionToken;
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error writing session token", e);
		}
	}

	// This method relies on broadcastIntent to receive this message. Only apps that hold
	// PERMISSION_SERVICE_UPDATE receive it. If it fails to deliver, we fail silently.
	public void announceNewSessionToken(String token) {
		Intent intent = new Intent(ACTION_SERVICE_UPDATE);
		intent.putExtra(EXTRA_TOKEN, token);
		// Not synchronized; it only sends the broadcast and touches no stored token.
		mContext.sendBroadcast(intent, PERMISSION_SERVICE_UPDATE);
		Log.d(TAG, "New session token announced.");
	}

	public String getDeviceIdentifier() {
		String override = getProperty("vt.device_id");
		if (!Strings.isNullOrEmpty(override)) {
			Log.d(TAG, "Returning token from system property.");		// pull device id from system property if it's set
			return override;
		}
		// Nothing is stored, so the id is derived again on every call.
		return generateDeviceId(mContext);
	}

	// Find a likely token: the most recently modified non-empty token among the installed
	// Venmo Touch apps signed like this one.
	private String findSessionToken() {
		// Starting at Long.MIN_VALUE lets the first usable file win; the strict greater-than keeps
		// the earlier app in the list when timestamps are equal.
		long maxTime = Long.MIN_VALUE;
		String tokenValue = "";

		for (ApplicationInfo packageInfo : findInstalledVenmoTouchApps()) {
			File packageTokenFile = getSessionTokenFile(packageInfo.packageName);
			if (!packageTokenFile.exists())
				continue;
			if (DEBUG)
				Log.d(TAG, String.format("findSessionToken: testing %s", packageTokenFile));
			String packageTokenValue = readToken(packageTokenFile);
			if (Strings.isNullOrEmpty(packageTokenValue))
				continue;
			long packageTime = packageTokenFile.lastModified();
			// lastModified returns 0 when the time is unknown, so such files are skipped even if
			// they hold a token.
			if ( packageTime > 0 && packageTime > maxTime ) {
				Log.d(TAG, "updating token");
				tokenValue = packageTokenValue;
				maxTime = packageTime;
			}
		}
		return tokenValue;
	}

	// Reads the first line of the file, up to SESSION_TOKEN_MAX_BYTES characters.
	private String readToken(File file) {
		final String token;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				InputStreamReader reader = new InputStreamReader(fis);
				try {
					StringBuilder builder = new StringBuilder();
					// The counter counts characters, not bytes, so at most 1024 characters are
					// kept and longer lines are cut there.
					for (int nbytes = 0; nbytes < SESSION_TOKEN_MAX_BYTES; nbytes++) {
						int c;
						try {
							c = reader.read();
						} catch (IOException e) {
							Log.w(TAG, String.format("IOException reading token: %s", e));
							// A read error yields "", which callers treat as no token.
							return "";
						}
						if (-1 == c || '\n' == c)
							break;
						builder.append((char) c);
					}
					// Example: a file holding "abc\n" gives "abc", and an empty file gives "".
					token = builder.toString();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			// A missing or unopenable file also yields "".
			return "";
		}

		return token;
	}

	@VisibleForTesting
	protected File getSessionTokenFile(String forPackageName) {
		// Get the dir to our files path on the current platform, where the dir path
		// is relative to the requesting package's path.
		String localPackageName = mContext.getPackageName();
		// Example: with files dir /data/data/com.a/files and package com.b, the path becomes
		// /data/data/com.b/files plus SESSION_TOKEN_FILENAME; replace swaps every occurrence of
		// the local package name in the path.
		String dirname = mContext.getFilesDir().getAbsolutePath();
		if (!localPackageName.equals(forPackageName))
			dirname = dirname.replace(localPackageName, forPackageName);

		return new File(new File(dirname), SESSION_TOKEN_FILENAME);
	}

	private List<ApplicationInfo> findInstalledVenmoTouchApps() {
		PackageManager pm = mContext.getPackageManager();
		// GET_META_DATA is needed for metaData to be filled; without it every app would be
		// skipped.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> results = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo packageInfo: packages) {
			if (packageInfo.metaData != null) {
				boolean enabled = false;
				try {
					// A missing or non-boolean flag leaves enabled false.
					enabled = packageInfo.metaData.getBoolean("venmo_touch.enabled");
				} catch (ClassCastException e) {}

				// Only apps signed with the same certificates count, and this app itself can be
				// among them.
				if (enabled && pm.checkSignatures(mContext.getPackageName(), packageInfo.packageName)
						== PackageManager.SIGNATURE_MATCH)
					results.add(packageInfo);
			}
		}
		if (DEBUG)
			Log.d(TAG, String.format("Found %s Venmo Touch app(s)", results.size()));

		return results;
	}

	private static String generateDeviceId(Context context) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// A platform without SHA-256 fails here instead of returning an id.
			throw new RuntimeException();
		}

		// Try to use the ANDROID_ID to generate the device id, falling back to random bytes.
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		final byte[] randomBytes;

		// With an ANDROID_ID the id is the same on every call; without one, each call hashes 16
		// new random bytes and returns a different id.
		if (!Strings.isNullOrEmpty(androidId))
			md.update(androidId.getBytes());
		else {
			Random random = new Random();
			randomBytes = new byte[ID_BYTES];
			random.nextBytes(randomBytes);
			md.update(randomBytes);
		}

		byte[] digest = md.digest();
		String hexString = toHexString(digest);
		// A SHA-256 digest is 32 bytes, which is 64 hex characters, so the id is always the first
		// 8 of them (32 bits of the hash).
		if (hexString.length() > 8)
			hexString = hexString.substring(0, 8);
		return hexString;
	}

	protected static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops sign extension: byte -1 becomes 255 and prints "ff", and
			// %02x pads 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// Reads a system property through the hidden android.os.SystemProperties API.
	private static final String getProperty(String propName) {
		try {
			// SystemProperties is not public API, so it is reached by reflection; any failure,
			// including its absence, returns "", and callers then ignore the override.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
			return (String) get.invoke(null, propName);
		} catch (Exception e) {
			return "";
		}
	}

}
