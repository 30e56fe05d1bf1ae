/*
 * Checks the Fusion settings screen as it opens and as its preferences change, against the service
 * object and Wi-Fi framework prepared in setUp. open() starts the activity through StartSettings
 * and keeps only its preference fragment. change() calls the fragment's OnPreferenceChangeListener
 * directly, so its boolean result shows whether a value was accepted. Tests then read
 * Settings.Global, toasts or summaries to see the effect, and refresh() advances the main looper
 * two seconds so the screen's delayed update runs.
 */
package com.symbol.fusionsettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import device.Device;
import device.FusionServiceStandIn;
import device.StartSettings;
import device.WifiFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private Application app;
	private FusionServiceStandIn service;
	private PreferenceFragment fragment;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = Device.setUp(app, "4001B040");
	}

	private void open() {
		fragment = StartSettings.fragment(StartSettings.open().get());
	}

	private Preference find(String key) {
		return fragment.findPreference(key);
	}

	private String summary(String key) {
		return String.valueOf(find(key).getSummary());
	}

	private boolean change(String key, Object value) {
		return ((Preference.OnPreferenceChangeListener) fragment).onPreferenceChange(find(key), value);
	}

	@Test
	public void opensTheScreen() {
		// Set before open so the checkbox starts checked.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 1);
		open();
		assertEquals("02:00:00:00:00:00", summary("mac_address"));
		assertEquals("4001B040", summary("region_code"));
		// No country has been acquired at open.
		assertEquals("Not acquired", summary("country_code"));

		PreferenceGroup version = (PreferenceGroup) find("version_key");
		assertEquals("X_2.01.0.0.012", String.valueOf(version.getSummary()));
		// Four children: WLAN, FirmwareVer, NV-SKU Version and Fusion Settings.
		assertEquals(4, version.getPreferenceCount());
		assertEquals("FW_3.1.0.4", String.valueOf(version.findPreference("WLAN").getSummary()));
		assertEquals("FW_3.1.0.4", String.valueOf(version.findPreference("FirmwareVer").getSummary()));
		assertEquals("FCC Version 030", String.valueOf(version.findPreference("NV-SKU Version").getSummary()));
		assertEquals("1.0", String.valueOf(version.findPreference("Fusion Settings").getSummary()));

		assertEquals("0", ((ListPreference) find("frequency_band")).getValue());
		assertEquals("Always", summary("sleep_policy"));
		assertTrue(((CheckBoxPreference) find("wifi_scan_always_available")).isChecked());
		assertFalse(((CheckBoxPreference) find("notify_open_networks")).isChecked());
		assertTrue(((CheckBoxPreference) find("suspend_optimizations")).isChecked());
		assertTrue(summary("fusion_advanced_logging").endsWith("/fusionlogs/"));
		assertEquals("Auto (802.11d)", summary("fusion_country_selection"));
		// A full run of channels folds into a range such as (1-11); the 5 GHz default shows only
		// (36-48).
		assertEquals("Enabled channels [ (1-11) ] ", summary("fusion_2_4_channel_selection"));
		assertEquals("Enabled channels [ (36-48)  ]", summary("fusion_5_channel_selection"));
	}

	@Test
	public void channelSummariesFoldRanges() {
		service.setCountry("US");
		// Bits 0, 1, 2, 5 and 10 are channels 1, 2, 3, 6 and 11: the three in a row fold into
		// (1-3) and the other two stay single.
		service.setChannelList("G", 0x1 | 0x2 | 0x4 | 0x20 | 0x400);
		open();
		assertEquals("Enabled channels [ (1-3) , 6,11 ] ", summary("fusion_2_4_channel_selection"));
		// Under US the 5 GHz channels fold into four ranges.
		assertEquals("Enabled channels [ (36-48)  , (52-64)  , (100-140) , (149-165) ]",
				summary("fusion_5_channel_selection"));
	}

	@Test
	public void skuSwitchPicksTheCountryNamesAndEnablesTheList() {
		// A second Device.setUp with another code; with ZZ, US and CA offered, the list shows
		// their names, with ZZ as Auto.
		service = Device.setUp(app, "4001B001");
		service.offerCountries("ZZ", "US", "CA");
		open();
		ListPreference country = (ListPreference) find("fusion_country_selection");
		assertTrue(country.isEnabled());
		assertArrayEquals(new CharSequence[] {"Auto", "United States", "Canada"}, country.getEntries());

		// With code 12345678 the region shows as 00000000 and the country list is disabled.
		service = Device.setUp(app, "12345678");
		open();
		assertEquals("00000000", summary("region_code"));
		assertFalse(find("fusion_country_selection").isEnabled());
	}

	@Test
	public void userOfType1MayOnlyUseLogging() {
		// Stored before open, which is when the screen reads it.
		WifiFramework.persistence.put("UserType", "1");
		open();
		for (String key : new String[] {"notify_open_networks", "sleep_policy", "fusion_country_selection",
				"frequency_band", "fusion_2_4_channel_selection", "fusion_5_channel_selection",
				"wifi_scan_always_available", "suspend_optimizations", "install_credentials"}) {
			assertFalse(key, find(key).isEnabled());
		}
		for (String key : new String[] {"fusion_advanced_logging", "fusion_logger", "fusion_status", "version_key"}) {
			assertTrue(key, find(key).isEnabled());
		}
	}

	@Test
	public void checkBoxesWriteSettingsGlobal() {
		open();
		PreferenceScreen screen = fragment.getPreferenceScreen();
		String[][] keys = {
			{"notify_open_networks", Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON},
			{"suspend_optimizations", "wifi_suspend_optimizations_enabled"},
			{"wifi_scan_always_available", Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE},
		};
		for (String[] key : keys) {
			CheckBoxPreference box = (CheckBoxPreference) find(key[0]);
			box.performClick(screen);
			// Each click flips the box, and the matching Settings.Global value follows it as 1 or
			// 0.
			assertEquals(key[0], box.isChecked() ? 1 : 0, Settings.Global.getInt(app.getContentResolver(), key[1], -1));
		}
		// removed from the screen on a Wi-Fi-only device such as this one; its click is handled all the same
		CheckBoxPreference poorNetwork = new CheckBoxPreference(fragment.getActivity());
		poorNetwork.setKey("wifi_poor_network_detection");
		poorNetwork.setChecked(true);
		fragment.onPreferenceTreeClick(screen, poorNetwork);
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(),
				Settings.Global.WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED, -1));
	}

	@Test
	public void sleepPolicyIsWrittenAndShown() {
		open();
		assertTrue(change("sleep_policy", "1"));
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, -1));
		assertEquals("Only when plugged in", summary("sleep_policy"));

		// A non-numeric value is refused with a toast, and the stored policy stays 1.
		assertFalse(change("sleep_policy", "never"));
		assertEquals("There was a problem setting the sleep policy.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, -1));
	}

	@Test
	public void frequencyBandGoesToTheServiceAndTheChannelsFollow() {
		open();
		// Band 2 keeps 2.4 GHz enabled and disables 5 GHz; band 1 does the opposite.
		assertTrue(change("frequency_band", "2"));
		assertEquals(2, WifiFramework.frequencyBand);
		assertTrue(find("fusion_2_4_channel_selection").isEnabled());
		assertFalse(find("fusion_5_channel_selection").isEnabled());
		assertEquals("5 GHz band disabled", summary("fusion_5_channel_selection"));

		assertTrue(change("frequency_band", "1"));
		assertEquals(1, WifiFramework.frequencyBand);
		assertFalse(find("fusion_2_4_channel_selection").isEnabled());
		assertEquals("2.4 GHz band disabled", summary("fusion_2_4_channel_selection"));
		assertTrue(find("fusion_5_channel_selection").isEnabled());

		// A value that does not parse as a band is refused with a toast.
		assertFalse(change("frequency_band", "auto"));
		assertEquals("There was a problem setting the frequency band.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countryIsChosenThroughFusionManager() {
		open();
		assertTrue(change("fusion_country_selection", "US"));
		assertEquals("US", service.getCountry());
		// A concrete country turns 802.11d off and its name becomes the summary; ZZ below turns
		// 802.11d on.
		assertFalse(service.is80211dEnabled());
		assertEquals("United States", summary("fusion_country_selection"));

		assertTrue(change("fusion_country_selection", "ZZ"));
		assertTrue(service.is80211dEnabled());
		service.acquiredCountry = "GB";
		refresh();
		assertEquals("Auto (802.11d)\nAcquired country: United Kingdom", summary("fusion_country_selection"));

		// Once isWANCountryInUse is 1, the WANCountry from Settings.Global replaces the acquired
		// country in the summary.
		Settings.Global.putInt(app.getContentResolver(), "isWANCountryInUse", 1);
		Settings.Global.putString(app.getContentResolver(), "WANCountry", "DE");
		refresh();
		assertEquals("Auto (802.11d)\nAcquired WAN country: Germany", summary("fusion_country_selection"));
	}

	@Test
	public void refusedCountryLeavesTheChoice() {
		open();
		change("fusion_country_selection", "US");
		service.offerCountries("ZZ", "US");
		// When the service no longer offers JP, the change is refused and both the preference
		// value and the service keep US.
		assertFalse(change("fusion_country_selection", "JP"));
		assertEquals("US", ((ListPreference) find("fusion_country_selection")).getValue());
		assertEquals("US", service.getCountry());
	}

	/**
	 * Advances the main looper two seconds so the screen's delayed summary update runs.
	 */
	private static void refresh() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
