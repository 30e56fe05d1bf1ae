/*
 * Exercises FusionManager against the service and Wi-Fi framework objects from Device.setUp,
 * checking what each call returns and which commands or values reach WifiFramework. setUp builds
 * one manager with a listener and runs the main looper, so binding and onInitDone have finished
 * before each test body runs. Managers made later need another idle() for the same reason. Tests
 * steer and observe results through static fields on WifiFramework (commands, nvBinVersion,
 * persistence, frequencyBand) and through fields and methods of the returned service object.
 */
package com.symbol.fusionapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.symbol.fusionapi.FusionManager.WifiChannelType;
import com.symbol.fusionapi.FusionManager.WifiSpectrumBand;

import device.Device;
import device.FusionServiceStandIn;
import device.WifiFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FusionManagerTest {

	private Application app;
	private FusionServiceStandIn service;
	private FusionManager fusion;
	/**
	 * Counts onInitDone calls from every listener in the current test, so an init on a second
	 * manager adds to the same count.
	 */
	private int initDone;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The returned object lets tests change what the bound service reports, as
		// acquiredCountry, offerCountries and profiles do below.
		service = Device.setUp(app, "4001B040");
		fusion = new FusionManager(app, 0);
		fusion.init(new FusionManager.FusionListener() {
			public void onInitDone() {
				initDone++;
			}
		});
		// Runs queued main-looper work so the connection and the onInitDone callback have already
		// happened when a test starts.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectCallsBackOnceBindsWithoutCallbackAndUnbinds() throws Exception {
		// Only the manager from setUp was given a listener, so the count is 1; the two managers
		// made below bind without a callback.
		assertEquals(1, initDone);
		FusionManager plain = new FusionManager(app);
		FusionManager single = FusionManager.getInstance(app);
		// Lets the two new managers finish binding before they are queried.
		idle();
		assertEquals("FW_3.1.0.4", plain.getFirmwareVersion());
		assertEquals("FW_3.1.0.4", single.getFirmwareVersion());

		fusion.deinit();
		// deinit on the listener-bound manager leaves exactly one unbound connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void initAndDeinitOnAnInstanceBoundWithoutCallback() {
		FusionManager plain = new FusionManager(app);
		idle();
		plain.deinit();
		// A manager built without a listener unbinds nothing on deinit, as the empty list shows.
		assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

		plain.init(new FusionManager.FusionListener() {
			public void onInitDone() {
				initDone++;
			}
		});
		idle();
		// One call from setUp plus one from this init gives 2.
		assertEquals(2, initDone);
		plain.deinit();
		plain.deinitWithoutCallback();
		// After this init, deinit and deinitWithoutCallback together give two unbound connections.
		assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void versions() throws Exception {
		assertEquals("X_2.01.0.0.012", fusion.getAllComponentVersions().get("Fusion"));
		assertEquals("FW_3.1.0.4", fusion.getComponentVersion("WLAN"));
		assertEquals("FW_3.1.0.4", fusion.getFirmwareVersion());
		assertEquals("1030", fusion.getNvVersion());
	}

	@Test
	public void nvVersionIsNullOnFailOrWithoutAccess() throws Exception {
		// A null nvBinVersion makes getNvVersion return null; the value is restored next, so only
		// the denied permission can cause the second null.
		WifiFramework.nvBinVersion = null;
		assertNull(fusion.getNvVersion());

		WifiFramework.nvBinVersion = "1030";
		shadowOf(app).denyPermissions("com.symbol.permission.FUSION_ACCESS");
		assertNull(fusion.getNvVersion());
	}

	@Test
	public void countryAnd80211d() throws Exception {
		assertTrue(fusion.setCountry("DE"));
		// A concrete country turns 802.11d off and sends FUSION_ENABLE_WAN_COUNTRY 2, while ZZ
		// (listed as Auto) turns it on and sends 3.
		assertFalse(fusion.is80211dEnabled());
		assertEquals("DE", fusion.getCountry());
		assertEquals("FUSION_ENABLE_WAN_COUNTRY 2", last(WifiFramework.commands));

		assertTrue(fusion.setCountry("ZZ"));
		assertTrue(fusion.is80211dEnabled());
		assertEquals("FUSION_ENABLE_WAN_COUNTRY 3", last(WifiFramework.commands));
		// With 802.11d on and nothing acquired yet, getCountry is null until the service reports
		// an acquired country.
		assertNull(fusion.getCountry());
		service.acquiredCountry = "GB";
		assertEquals("GB", fusion.getCountry());
		assertEquals("GB", fusion.getDriverCountry());

		// Index 0 is ZZ, the Auto entry, and index 1 is United States, the same order that
		// getAllCountries returns.
		assertEquals("ZZ", fusion.getCountryList()[0].getCountryCode());
		assertEquals("United States", fusion.getCountryList()[1].getCountry());
		assertEquals(Arrays.asList("Auto", "United States", "Canada", "United Kingdom", "Germany", "Japan"),
				fusion.getAllCountries());
		assertEquals(0, fusion.getSupportedBandForCountry("US"));

		assertTrue(fusion.set80211dStrictModeEnabled(true));
		assertTrue(fusion.is80211dStrictModeEnabled());

		// enableWanCountry sends 1 for true and 0 for false, apart from the 2 and 3 that
		// setCountry sends.
		assertTrue(fusion.enableWanCountry(true));
		assertEquals("FUSION_ENABLE_WAN_COUNTRY 1", last(WifiFramework.commands));
		assertEquals("enabled", fusion.getWANCountryStatus());
		assertTrue(fusion.enableWanCountry(false));
		assertEquals("FUSION_ENABLE_WAN_COUNTRY 0", last(WifiFramework.commands));
		assertEquals("disabled", fusion.getWANCountryStatus());
	}

	@Test
	public void countryThatTheDeviceDoesNotOfferIsRefused() throws Exception {
		// With only ZZ, US and CA offered, US is accepted, DE is refused and the country stays US.
		service.offerCountries("ZZ", "US", "CA");
		assertTrue(fusion.setCountry("US"));
		assertFalse(fusion.setCountry("DE"));
		assertEquals("US", fusion.getCountry());
	}

	@Test
	public void channelsAndBands() throws Exception {
		fusion.setCountry("US");
		// Under US, 0x7FF is bits 0 to 10, the 11 channels of 2.4 GHz, and 0xFFFFFF is 24 bits for
		// 5 GHz; 0x21 sets bits 0 and 5, channels 1 and 6.
		assertEquals(0x7FF, fusion.getWifiBandChannels(WifiSpectrumBand._2_4_GHZ, WifiChannelType.ALL));
		assertTrue(fusion.setWifiBandChannels(WifiSpectrumBand._2_4_GHZ, 0x21));
		assertEquals(0x21, fusion.getWifiBandChannels(WifiSpectrumBand._2_4_GHZ, WifiChannelType.Enabled));
		assertEquals(0xFFFFFF, fusion.getWifiBandChannels(WifiSpectrumBand._5_GHZ, WifiChannelType.ALL));
		assertTrue(fusion.setWifiBandChannels(WifiSpectrumBand._5_GHZ, 0x100));
		assertEquals(0x100, fusion.getWifiBandChannels(WifiSpectrumBand._5_GHZ, WifiChannelType.Enabled));

		// JP allows 14 channels on 2.4 GHz against 11 in the US, and GB lists 19 on 5 GHz against
		// 24.
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
				fusion.getBandChannels(WifiSpectrumBand._2_4_GHZ, "JP"));
		assertEquals(19, fusion.getBandChannels(WifiSpectrumBand._5_GHZ, "GB").length);

		fusion.setFrequencyBand(2);
		assertEquals(2, WifiFramework.frequencyBand);
		assertTrue(fusion.setBandPreference(1));
		assertEquals(1, fusion.getBandPreference());
	}

	@Test
	public void countryChangeMovesTheAllowedChannelsAndAnEmptyMaskIsRefused() throws Exception {
		fusion.setCountry("JP");
		// Bit 13 is channel 14, which JP allows.
		assertTrue(fusion.setWifiBandChannels(WifiSpectrumBand._2_4_GHZ, 1 << 13));

		fusion.setCountry("US");
		// After the switch to US, channel 14 is no longer allowed, so the enabled mask reads 0 and
		// the same mask is refused.
		assertEquals(0, fusion.getWifiBandChannels(WifiSpectrumBand._2_4_GHZ, WifiChannelType.Enabled));
		assertFalse(fusion.setWifiBandChannels(WifiSpectrumBand._2_4_GHZ, 1 << 13));
		// An all-zero mask is refused.
		assertFalse(fusion.setWifiBandChannels(WifiSpectrumBand._5_GHZ, 0));
	}

	@Test
	public void roamingSecurityPowerSaveAndAccessPoint() throws Exception {
		// Each line sets a flag and reads it back; with && the read runs only if the set returned
		// true.
		assertTrue(fusion.setPreauthEnabled(true) && fusion.isPreauthEnabled());
		assertTrue(fusion.setAutotimeEnabled(true) && fusion.isAutotimeEnabled());
		assertTrue(fusion.setProfileRoamingEnabled(true) && fusion.isProfileRoamingEnabled());
		assertTrue(fusion.setHFSREnabled(true) && fusion.isHFSREnabled());
		assertTrue(fusion.setCCKMEnabled(true) && fusion.isCCKMEnabled());
		assertTrue(fusion.setFTEnabled(true) && fusion.isFTEnabled());
		assertTrue(fusion.setFTRICEnabled(true) && fusion.isFTRICEnabled());
		assertTrue(fusion.setOKCEnabled(true) && fusion.isOKCEnabled());
		assertTrue(fusion.setPMKIDEnabled(true) && fusion.isPMKIDEnabled());
		assertTrue(fusion.set80211kEnabled(true) && fusion.is80211kEnabled());
		assertTrue(fusion.setSubNetRoam(true) && fusion.isSubNetRoamEnabled());
		// FIPS starts off, so the next line shows that the set took effect.
		assertFalse(fusion.isFIPSEnabled());
		assertTrue(fusion.setFIPSEnabled(true) && fusion.isFIPSEnabled());

		assertTrue(fusion.setPowerSaveMode(3));
		assertEquals(3, fusion.getPowerSaveMode());
		assertTrue(fusion.setPowerSaveType(2));
		assertEquals(2, fusion.getPowerSaveType());
		assertTrue(fusion.setAPChannel(6));
		assertEquals(6, fusion.getAPChannel());
		assertTrue(fusion.setAPTXPower(15));
		assertEquals(15, fusion.getAPTXPower());
	}

	@Test
	public void logging() throws Exception {
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(storage, fusion.getExternalStoragePath());
		// Until logging starts, the log directory reads PathNotSet.
		assertEquals("PathNotSet", fusion.getFusionLogDirPath());

		assertTrue(fusion.setFusionAdvancedLogging(true));
		assertTrue(fusion.getFusionAdvancedLogging());
		// Turning advanced logging on with no directory given uses fusionlogs/ under external
		// storage, with a trailing slash.
		assertEquals(storage + "/fusionlogs/", fusion.getFusionLogDirPath());
		assertTrue(fusion.setFusionAdvancedLogging(false));
		assertFalse(fusion.getFusionAdvancedLogging());

		// The directory and fusion.log are created first so there is a file for deleteLogFile to
		// remove.
		File dir = new File(storage, "ui");
		dir.mkdirs();
		File log = new File(dir, "fusion.log");
		assertTrue(log.createNewFile());
		// The second argument carries EXT, INT and PRI fields; with PRI:INT the INT directory
		// becomes the log directory.
		assertTrue(fusion.setFusionLoggingFromUI("FUSION_START_LOGGING APPEND",
				"EXT:/storage/sdcard1/ui INT:" + dir + " PRI:INT"));
		assertEquals(dir.getPath(), fusion.getFusionLogDirPath());
		assertTrue(log.exists());
		assertTrue(fusion.deleteLogFile());
		assertFalse(log.exists());
		// Stopping takes a null second argument and turns advanced logging off.
		assertTrue(fusion.setFusionLoggingFromUI("FUSION_STOP_LOGGING", null));
		assertFalse(fusion.getFusionAdvancedLogging());
	}

	@Test
	public void userType() {
		assertTrue(fusion.setUserType(1));
		assertEquals(1, fusion.getUserType());
		// The user type is stored as the string "1" under UserType in WifiFramework.persistence.
		assertEquals("1", WifiFramework.persistence.get("UserType"));
	}

	@Test
	public void profileSecretsNeedAValidKey() {
		service.profiles.put("corp", new String[] {"psk", "password", "wep1", "wep2"});
		char[] wrong = new char[192];
		Arrays.fill(wrong, 'A');
		// None of these three keys (empty, 192 'A' characters, a short string) is accepted, so
		// every secret getter returns null even though the profile exists.
		for (String key : new String[] {"", new String(wrong), "short"}) {
			assertNull(fusion.getPreSharedKey("corp", app, key));
			assertNull(fusion.getProfilePassword("corp", app, key));
			assertNull(fusion.getWepKeys("corp", app, key));
		}
		// The overloads that take no key return null as well.
		assertNull(fusion.getPreSharedKey("corp"));
		assertNull(fusion.getProfilePassword("corp"));
		assertNull(fusion.getWepKeys("corp"));
	}

	/**
	 * Returns the newest entry and throws if the list is empty.
	 */
	private static String last(java.util.List<String> list) {
		return list.get(list.size() - 1);
	}
}
