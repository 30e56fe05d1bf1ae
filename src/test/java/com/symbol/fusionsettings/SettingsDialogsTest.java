/*
 * Drives the dialogs and clicks of the Fusion settings screen and checks what reaches the service
 * object, Settings, persistence or the activities it starts. setUp prepares the device, then
 * open() starts SettingsActivity through StartSettings and keeps both its controller and its
 * preference fragment. The helpers click a preference or dialog button and then idle the main
 * looper, so posted work is done before the assertions. dialog() returns the newest AlertDialog,
 * which is why it is called again after any click that may open one. Lifecycle tests use the
 * stored controller to pause, stop, restart and resume the activity.
 */
package com.symbol.fusionsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.security.Credentials;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import device.Device;
import device.FusionServiceStandIn;
import device.StartSettings;
import device.WifiFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

	private Application app;
	private FusionServiceStandIn service;
	private ActivityController<SettingsActivity> controller;
	private PreferenceFragment fragment;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = Device.setUp(app, "4001B040");
	}

	private void open() {
		controller = StartSettings.open();
		fragment = StartSettings.fragment(controller.get());
	}

	private Preference find(String key) {
		return fragment.findPreference(key);
	}

	private void click(Preference preference) {
		// Clicks through the preference screen, as a user tap would, then runs the looper so any
		// dialog or posted update appears.
		preference.performClick(fragment.getPreferenceScreen());
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the given dialog button and idles so the button's handler has run before the caller
	 * checks results.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void channelSelectionSendsTheCheckedChannels() {
		service.setCountry("US");
		// Mask 0x1 enables only channel 1, so the list opens with item 0 checked.
		service.setChannelList("G", 0x1);
		open();
		click(find("fusion_2_4_channel_selection"));
		AlertDialog channels = dialog();
		// Under US the 2.4 GHz list has 11 items.
		assertEquals(11, channels.getListView().getCount());
		assertTrue(channels.getListView().isItemChecked(0));
		// Clicking item 0 unchecks channel 1, and items 5 and 10 check channels 6 and 11, giving
		// bits 5 and 10: 0x20 | 0x400 = 0x420.
		shadowOf(channels).clickOnItem(0);
		shadowOf(channels).clickOnItem(5);
		shadowOf(channels).clickOnItem(10);
		press(channels, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0x420, service.getChannelList("G", 1));
		// Single channels are listed with commas and the summary ends in a space.
		assertEquals("Enabled channels [ 6,11 ] ", String.valueOf(find("fusion_2_4_channel_selection").getSummary()));

		service.setChannelList("A", 0x1);
		click(find("fusion_5_channel_selection"));
		channels = dialog();
		// The 5 GHz list has 24 items; unchecking item 0 and checking item 3 leaves only bit 3,
		// 0x8, which the summary shows as channel 48.
		assertEquals(24, channels.getListView().getCount());
		shadowOf(channels).clickOnItem(0);
		shadowOf(channels).clickOnItem(3);
		press(channels, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0x8, service.getChannelList("A", 1));
		assertEquals("Enabled channels [ 48  ]", String.valueOf(find("fusion_5_channel_selection").getSummary()));
	}

	@Test
	public void channelMaskSkipsChannelsTheCountryDoesNotAllow() {
		service.setCountry("GB");
		service.setChannelList("A", 1 << 8);
		open();
		click(find("fusion_5_channel_selection"));
		AlertDialog channels = dialog();
		// GB lists 19 of the 24 bits; the existing bit 8 stays set and clicking item 18, the last
		// one, adds bit 18.
		assertEquals(19, channels.getListView().getCount());
		shadowOf(channels).clickOnItem(18);
		press(channels, DialogInterface.BUTTON_POSITIVE);
		assertEquals((1 << 8) | (1 << 18), service.getChannelList("A", 1));
	}

	@Test
	public void noChannelOrARefusedMaskIsNotSet() {
		service.setCountry("JP");
		service.setChannelList("G", 0x1);
		open();
		click(find("fusion_2_4_channel_selection"));
		// Unchecking the only checked channel and pressing OK shows a toast and leaves the mask at
		// 0x1.
		shadowOf(dialog()).clickOnItem(0);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Select at least one channel.", ShadowToast.getTextOfLatestToast());
		assertEquals(0x1, service.getChannelList("G", 1));

		click(find("fusion_2_4_channel_selection"));
		shadowOf(dialog()).clickOnItem(0);
		// Item 13 is channel 14, allowed under JP; the country is switched before OK, so the
		// service refuses the mask and a toast reports it.
		shadowOf(dialog()).clickOnItem(13);
		service.setCountry("US"); // channel 14 is no longer allowed when OK is pressed
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("There was a problem setting the channels.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countryWarningOverTheList() {
		open();
		ListPreference country = (ListPreference) find("fusion_country_selection");
		click(country);
		assertTrue(country.getDialog().isShowing());
		// OK on the warning closes it and leaves the country list dialog open.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());
		assertTrue(country.getDialog().isShowing());
		country.getDialog().dismiss();

		click(country);
		// Cancel on the warning closes both the warning and the list.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(country.getDialog() != null && country.getDialog().isShowing());

		click(country);
		// Back on the warning has the same effect as cancel.
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(dialog().isShowing());
		assertFalse(country.getDialog() != null && country.getDialog().isShowing());
	}

	/**
	 * Searches the view tree depth-first and returns the first EditText, or null if there is none.
	 */
	private static EditText directoryField(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = directoryField(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the logging dialog, types the directory, checks the first list item and presses the
	 * given button; the tests below pair the positive button with a named directory and the
	 * negative one with an empty name.
	 */
	private void startLogging(String directory, int button) {
		click(find("fusion_advanced_logging"));
		directoryField(dialog().getWindow().getDecorView()).setText(directory);
		shadowOf(dialog()).clickOnItem(0);
		press(dialog(), button);
	}

	@Test
	public void advancedLoggingStartsAndStops() {
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		open();
		startLogging("mylogs", DialogInterface.BUTTON_POSITIVE);
		assertTrue(service.getFusionAdvancedLogging());
		// A relative name is placed under external storage with no trailing slash, and the summary
		// reads "Logs in:" followed by that path.
		assertEquals(storage + "/mylogs", service.getFusionLogDirPathService());
		assertEquals("1", WifiFramework.persistence.get("AdvancedLogging"));
		assertEquals("Logs in:" + storage + "/mylogs", String.valueOf(find("fusion_advanced_logging").getSummary()));

		click(find("fusion_advanced_logging"));
		// With logging on, clicking the first item again turns it off with no button press, and
		// persistence changes to "0".
		shadowOf(dialog()).clickOnItem(0);
		assertFalse(service.getFusionAdvancedLogging());
		assertEquals("0", WifiFramework.persistence.get("AdvancedLogging"));
	}

	@Test
	public void advancedLoggingAppendsAndTakesTheDefaultDirectory() throws Exception {
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// A log file placed in the default directory beforehand shows that this path keeps
		// existing logs.
		File old = new File(storage, "fusionlogs/old.log");
		old.getParentFile().mkdirs();
		old.createNewFile();
		open();
		startLogging("", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(service.getFusionAdvancedLogging());
		// An empty name with the negative button falls back to fusionlogs/ with a trailing slash.
		assertEquals(storage + "/fusionlogs/", service.getFusionLogDirPathService());
		assertEquals("1", WifiFramework.persistence.get("AdvancedLogging"));
		assertTrue(old.exists());
	}

	@Test
	public void longLogDirectoryWarnsOfTheCharactersLeft() {
		open();
		click(find("fusion_advanced_logging"));
		char[] path = new char[125];
		java.util.Arrays.fill(path, 'a');
		directoryField(dialog().getWindow().getDecorView()).setText(new String(path));
		// 125 characters leave 3 remaining, which puts the limit at 128.
		assertEquals("3 more characters remaining..", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Registers a package with the package manager so the screen finds that app installed.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Takes the next started activity off the queue and returns its class name, or null when none
	 * is queued.
	 */
	private String nextStartedClass() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void otherAppsOpenWhenInstalled() {
		open();
		click(find("fusion_logger"));
		click(find("fusion_ping"));
		// Before the packages are installed, clicking logger and ping starts nothing.
		assertNull(nextStartedClass());

		install("com.symbol.fusionlogger");
		install("com.symbol.pingutility");
		click(find("fusion_logger"));
		assertEquals("com.symbol.fusionlogger.FusionLogger", nextStartedClass());
		click(find("fusion_status"));
		assertEquals("com.symbol.fusionlogger.LoggerWifiStatus", nextStartedClass());
		click(find("fusion_ping"));
		assertEquals("com.symbol.pingutility.PingUtility", nextStartedClass());

		Preference settingsVersion = ((PreferenceGroup) find("version_key")).findPreference("Fusion Settings");
		// Nine taps on the Fusion Settings version start nothing; the tenth opens PingUtility.
		for (int i = 0; i < 9; i++) {
			fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), settingsVersion);
		}
		assertNull(nextStartedClass());
		fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), settingsVersion);
		assertEquals("com.symbol.pingutility.PingUtility", nextStartedClass());
	}

	@Test
	public void tapsMoreThan3sApartStartCountingAgain() throws Exception {
		install("com.symbol.pingutility");
		open();
		Preference settingsVersion = ((PreferenceGroup) find("version_key")).findPreference("Fusion Settings");
		for (int i = 0; i < 10; i++) {
			if (i == 5) {
				// A pause of over 3 s after five taps resets the count, so the last five taps fall
				// short of ten.
				Thread.sleep(3100); // the counters read the wall clock
			}
			fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), settingsVersion);
		}
		assertNull(nextStartedClass());
	}

	@Test
	public void installCredentialsCarriesTheInstallerIntent() {
		open();
		Intent intent = find("install_credentials").getIntent();
		assertEquals(Credentials.INSTALL_AS_USER_ACTION, intent.getAction());
		assertEquals("com.android.certinstaller.CertInstallerMain", intent.getComponent().getClassName());
		// The installer intent asks to install as the Wi-Fi user id.
		assertEquals(Process.WIFI_UID, intent.getIntExtra(Credentials.EXTRA_INSTALL_AS_UID, -1));
	}

	@Test
	public void extendedFccNeedsTheSignedFile() throws Exception {
		// A relative path, so the file lands under the working directory; the finally block
		// removes it and its two parent directories.
		File file = new File("enterprise/usr/fccregtest.ini");
		open();
		Preference mac = find("mac_address");
		// Ten taps first with no file present.
		for (int i = 0; i < 10; i++) {
			fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), mac);
		}
		file.getParentFile().mkdirs();
		try {
			// One file with a wrong signature value and one with no signature; with either, ten
			// taps leave the file in place and EXTENDED_FCC 1 is never sent.
			for (String content : new String[] {"[fcc]\nsignature=not-the-signature\n", "[fcc]\nother=1\n"}) {
				try (FileWriter writer = new FileWriter(file)) {
					writer.write(content);
				}
				// The screen is opened again for each content.
				open();
				mac = find("mac_address");
				for (int i = 0; i < 10; i++) {
					fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), mac);
				}
				assertTrue(file.exists());
			}
			assertFalse(WifiFramework.commands.contains("EXTENDED_FCC 1"));
		} finally {
			file.delete();
			file.getParentFile().delete();
			file.getParentFile().getParentFile().delete();
		}
	}

	private void wifiState(int state) {
		// Sends the Wi-Fi state broadcast and idles so the screen's receiver has run.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
	}

	/**
	 * ADMIN_KEYS are the settings a type 1 user cannot use; USER_KEYS stay usable for that user
	 * while Wi-Fi is on.
	 */
	private static final String[] ADMIN_KEYS = {"notify_open_networks", "sleep_policy", "frequency_band",
			"fusion_2_4_channel_selection", "fusion_5_channel_selection", "wifi_scan_always_available",
			"suspend_optimizations", "install_credentials", "fusion_country_selection"};
	private static final String[] USER_KEYS = {"fusion_advanced_logging", "fusion_logger", "fusion_status", "version_key"};

	private void assertEnabled(boolean enabled, String... keys) {
		for (String key : keys) {
			assertEquals(key, enabled, find(key).isEnabled());
		}
	}

	@Test
	public void wifiOffDisablesEverythingAndOnGivesTheUserTypeItsSettings() {
		open();
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEnabled(false, ADMIN_KEYS);
		assertEnabled(false, USER_KEYS);
		assertEquals("2.4 GHz band disabled", String.valueOf(find("fusion_2_4_channel_selection").getSummary()));
		assertEquals("5 GHz band disabled", String.valueOf(find("fusion_5_channel_selection").getSummary()));

		// The user-type broadcast carries its value in EXTRA_WIFI_STATE: 1 locks the admin keys
		// and 0 unlocks them, as seen once Wi-Fi is on again.
		app.sendBroadcast(new Intent("USERTYPE_ADMIN_CHANGED_ACTION").putExtra(WifiManager.EXTRA_WIFI_STATE, 1));
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEnabled(false, ADMIN_KEYS);
		assertEnabled(true, USER_KEYS);

		wifiState(WifiManager.WIFI_STATE_DISABLED);
		app.sendBroadcast(new Intent("USERTYPE_ADMIN_CHANGED_ACTION").putExtra(WifiManager.EXTRA_WIFI_STATE, 0));
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEnabled(true, ADMIN_KEYS);
		assertEnabled(true, USER_KEYS);
	}

	@Test
	public void opensWithWifiOffWithoutBinding() {
		((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
		open();
		assertEnabled(false, ADMIN_KEYS);
		assertEnabled(false, USER_KEYS);
		// With Wi-Fi off at open, no service connection is bound.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void leavingUnbindsAndComingBackRebuildsTheVersionsOnce() {
		open();
		PreferenceGroup version = (PreferenceGroup) find("version_key");
		controller.pause().stop();
		// Stopping clears the versions group and unbinds one connection; after resuming, a count
		// of 4 shows the entries were added once.
		assertEquals(0, version.getPreferenceCount());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

		controller.restart().resume();
		idle();
		assertEquals(4, version.getPreferenceCount());
	}

	@Test
	public void comingBackKeepsTheSettingsThatTheFirstOpenRemoved() {
		WifiFramework.dualBandSupported = false;
		WifiFramework.persistence.put("UserType", "1");
		open();
		controller.pause().stop().restart().resume();
		idle();
		// With dual band off and user type 1, these admin settings stay disabled after a stop and
		// restart.
		assertEnabled(false, "notify_open_networks", "sleep_policy", "install_credentials");
		assertEnabled(true, USER_KEYS);

		// A later Wi-Fi off still reaches the user keys and disables them.
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEnabled(false, USER_KEYS);
	}

	@Test
	public void pauseAndResumeRebuildTheVersionsAndRefresh() {
		open();
		PreferenceGroup version = (PreferenceGroup) find("version_key");
		controller.pause().resume();
		idle();
		assertEquals(4, version.getPreferenceCount());

		service.acquiredCountry = "GB";
		// Advancing the looper two seconds runs the screen's delayed refresh, which now shows the
		// acquired country.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Auto (802.11d)\nAcquired country: United Kingdom",
				String.valueOf(find("fusion_country_selection").getSummary()));
	}

	@Test
	public void wifiTurnedOnBindsAScreenOpenedWithWifiOff() {
		WifiManager wifiManager = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
		open();
		wifiManager.setWifiEnabled(true);
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		// Turning Wi-Fi on binds one connection, builds the 4 version entries and lets a band
		// change reach the framework.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(4, ((PreferenceGroup) find("version_key")).getPreferenceCount());
		((Preference.OnPreferenceChangeListener) fragment).onPreferenceChange(find("frequency_band"), "2");
		assertEquals(2, WifiFramework.frequencyBand);
	}
}
