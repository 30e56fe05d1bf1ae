/*
 * Stand-in for the device's Fusion service, which drives the Wi-Fi radio and is not rebuilt here.
 * It answers every method of IFusionService from the state that it keeps: what its own methods set,
 * its country table, and what the code that sets up the host (the start, a test) gives it.
 */
package device;

import com.symbol.fusionservice.Country;
import com.symbol.fusionservice.IFusionService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each service call from in-memory state. On/off and numeric settings share one map, each
 * under its own key, and read back as false or 0 until they are set. The country and the 802.11d
 * flag pick the row of the fixed country table that channel masks come from. For example, GB on
 * band "G" allows channels 1 to 13, which gives mask 0x1FFF. User type, frequency band and
 * persistence live in WifiFramework's static fields, so its reset() clears them as well. Setting a
 * country turns 802.11d off, and getDriverCountry then reports that country instead of
 * acquiredCountry.
 */
public class FusionServiceStandIn extends IFusionService.Stub {

	/** The 5 GHz channels in the order of SettingsActivity's list: bit n-1 stands for the n-th. */
	static final int[] CHANNELS_5 = {36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120,
			124, 128, 132, 136, 140, 149, 153, 157, 161, 165};
	private static final int[] EU_5 = Arrays.copyOfRange(CHANNELS_5, 0, 19);

	/** code, name, allowed 2.4 GHz channels, allowed 5 GHz channels; ZZ is the world-safe set. */
	private static final Object[][] COUNTRIES = {
		{"ZZ", "Auto", range(1, 11), Arrays.copyOfRange(CHANNELS_5, 0, 4)},
		{"US", "United States", range(1, 11), CHANNELS_5},
		{"CA", "Canada", range(1, 11), CHANNELS_5},
		{"GB", "United Kingdom", range(1, 13), EU_5},
		{"DE", "Germany", range(1, 13), EU_5},
		{"JP", "Japan", range(1, 14), EU_5},
	};

	/** Component name to version, as the device reports them. */
	public final HashMap<String, String> versions = new HashMap<String, String>();
	/** SSID to {pre-shared key, password, WEP keys...}, as the device's profiles hold them. */
	public final Map<String, String[]> profiles = new HashMap<String, String[]>();
	/** The country that 802.11d acquired; null until one is. */
	public String acquiredCountry;

	private List<String> offered = new ArrayList<String>();
	private String country;
	private boolean enabled80211d = true;
	private final Map<String, Integer> enabledChannels = new HashMap<String, Integer>();
	private final Map<String, Object> settings = new HashMap<String, Object>();
	private boolean logging;
	private String logDir = "PathNotSet";

	public FusionServiceStandIn() {
		for (Object[] row : COUNTRIES) {
			offered.add((String) row[0]);
		}
	}

	/** The countries that the device's SKU offers, in the order of the app's arrays for it. */
	public void offerCountries(String... codes) {
		offered = Arrays.asList(codes);
	}

	private static int[] range(int first, int last) {
		int[] channels = new int[last - first + 1];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = first + i;
		}
		return channels;
	}

	private static Object[] row(String code) {
		for (Object[] row : COUNTRIES) {
			if (row[0].equals(code)) {
				return row;
			}
		}
		return null;
	}

	private boolean set(String key, Object value) {
		settings.put(key, value);
		return true;
	}

	private boolean flag(String key) {
		return Boolean.TRUE.equals(settings.get(key));
	}

	private int number(String key) {
		Integer value = (Integer) settings.get(key);
		return value == null ? 0 : value;
	}

	public Map getAllComponentVersions() {
		return new HashMap<String, String>(versions);
	}

	public String getComponentVersion(String componentName) {
		return versions.get(componentName);
	}

	public String getFirmwareVersion() {
		return versions.get("WLAN");
	}

	public boolean is80211dEnabled() {
		return enabled80211d;
	}

	public boolean set80211dEnabled(boolean enable) {
		enabled80211d = enable;
		return true;
	}

	public boolean is80211dStrictModeEnabled() {
		return flag("80211dStrict");
	}

	public boolean set80211dStrictModeEnabled(boolean enable) {
		return set("80211dStrict", enable);
	}

	public boolean isPreauthEnabled() {
		return flag("Preauth");
	}

	public boolean setPreauthEnabled(boolean enable) {
		return set("Preauth", enable);
	}

	public boolean isAutotimeEnabled() {
		return flag("Autotime");
	}

	public boolean setAutotimeEnabled(boolean enable) {
		return set("Autotime", enable);
	}

	public boolean setFusionLogging(boolean enable, String parameters) {
		return enable ? startLogging(parameters) : stopLogging();
	}

	/** command: "FUSION_START_LOGGING DELETE|APPEND" or "FUSION_STOP_LOGGING"; path: "EXT:… INT:… PRI:EXT|INT". */
	public boolean setFusionLoggingFromManager(String command, String path) {
		if (command.startsWith("FUSION_START_LOGGING")) {
			if (!startLogging(path)) {
				return false;
			}
			if (command.endsWith("DELETE")) {
				deleteLogFile();
			}
			return true;
		}
		return command.equals("FUSION_STOP_LOGGING") && stopLogging();
	}

	private boolean startLogging(String parameters) {
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : parameters.split(" ")) {
			int colon = part.indexOf(':');
			if (colon > 0) {
				parts.put(part.substring(0, colon), part.substring(colon + 1));
			}
		}
		String primary = parts.get(parts.get("PRI"));
		if (primary == null) {
			return false;
		}
		logDir = primary;
		logging = true;
		return true;
	}

	private boolean stopLogging() {
		logging = false;
		return true;
	}

	public String getFusionLogDirPathService() {
		return logDir;
	}

	public boolean getFusionAdvancedLogging() {
		return logging;
	}

	/** Deletes the files in the log directory. */
	public boolean deleteLogFile() {
		File[] files = new File(logDir).listFiles();
		if (files == null) {
			return false;
		}
		for (File file : files) {
			file.delete();
		}
		return true;
	}

	public boolean setUserType(int value) {
		WifiFramework.persistence.put("UserType", String.valueOf(value));
		return true;
	}

	public int getUserType() {
		String userType = WifiFramework.persistence.get("UserType");
		return userType == null ? -1 : Integer.parseInt(userType);
	}

	/** Takes a code that the device offers, and turns 802.11d off. */
	public boolean setCountry(String code) {
		if (!offered.contains(code)) {
			return false;
		}
		country = code;
		enabled80211d = false;
		return true;
	}

	public String getCountry() {
		return country;
	}

	public String getDriverCountry() {
		return enabled80211d ? acquiredCountry : country;
	}

	public Country[] get_country_list() {
		Country[] list = new Country[offered.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Country((String) row(offered.get(i))[1], offered.get(i));
		}
		return list;
	}

	public List<String> getAllCountries() {
		List<String> names = new ArrayList<String>();
		for (Country c : get_country_list()) {
			names.add(c.getCountry());
		}
		return names;
	}

	/** 0 both bands, 1 5 GHz only, 2 2.4 GHz only, -1 an unknown country. */
	public int getSupportedBandForCountry(String code) {
		Object[] row = row(code);
		if (row == null) {
			return -1;
		}
		boolean has2_4 = ((int[]) row[2]).length > 0, has5 = ((int[]) row[3]).length > 0;
		return has2_4 && has5 ? 0 : has5 ? 1 : 2;
	}

	public boolean enableWanCountry(boolean enable) {
		return set("WANCountry", enable);
	}

	public String getWANCountryStatus() {
		return flag("WANCountry") ? "enabled" : "disabled";
	}

	public int[] getChannelListAPI(boolean is2_4GHz, String code) {
		Object[] row = row(code);
		return row == null ? null : ((int[]) row[is2_4GHz ? 2 : 3]).clone();
	}

	/** The channels that the country in use allows, as a mask; band "G" is 2.4 GHz, "A" 5 GHz. */
	private int allowedMask(String band) {
		Object[] row = row(getDriverCountry());
		if (row == null) {
			row = COUNTRIES[0];
		}
		int mask = 0;
		if ("G".equals(band)) {
			for (int channel : (int[]) row[2]) {
				mask |= 1 << (channel - 1);
			}
		} else {
			for (int channel : (int[]) row[3]) {
				mask |= 1 << Arrays.binarySearch(CHANNELS_5, channel);
			}
		}
		return mask;
	}

	/** type 0: all that the country allows; 1: the enabled ones among them. */
	public int getChannelList(String band, int type) {
		int all = allowedMask(band);
		Integer enabled = enabledChannels.get(band);
		return type == 0 || enabled == null ? all : enabled & all;
	}

	public boolean setChannelList(String band, int channelMask) {
		if ((channelMask & allowedMask(band)) == 0) {
			return false;
		}
		enabledChannels.put(band, channelMask);
		return true;
	}

	public void setFrequencyBand(int band) {
		WifiFramework.frequencyBand = band;
	}

	public boolean setBandPreference(int type) {
		return set("BandPreference", type);
	}

	public int getBandPreference() {
		return number("BandPreference");
	}

	public boolean setProfileRoamingEnabled(boolean enable) {
		return set("ProfileRoaming", enable);
	}

	public boolean isProfileRoamingEnabled() {
		return flag("ProfileRoaming");
	}

	public boolean setHFSREnabled(boolean enable) {
		return set("HFSR", enable);
	}

	public boolean isHFSREnabled() {
		return flag("HFSR");
	}

	public boolean setCCKMEnabled(boolean enable) {
		return set("CCKM", enable);
	}

	public boolean isCCKMEnabled() {
		return flag("CCKM");
	}

	public boolean setFTEnabled(boolean enable) {
		return set("FT", enable);
	}

	public boolean isFTEnabled() {
		return flag("FT");
	}

	public boolean setFTRICEnabled(boolean enable) {
		return set("FTRIC", enable);
	}

	public boolean isFTRICEnabled() {
		return flag("FTRIC");
	}

	public boolean setOKCEnabled(boolean enable) {
		return set("OKC", enable);
	}

	public boolean isOKCEnabled() {
		return flag("OKC");
	}

	public boolean setPMKIDEnabled(boolean enable) {
		return set("PMKID", enable);
	}

	public boolean isPMKIDEnabled() {
		return flag("PMKID");
	}

	public boolean setFIPSEnabled(boolean on) {
		return set("FIPS", on);
	}

	public boolean isFIPSEnabled() {
		return flag("FIPS");
	}

	public boolean set80211kEnabled(boolean on) {
		return set("80211k", on);
	}

	public boolean is80211kEnabled() {
		return flag("80211k");
	}

	public boolean setSubNetRoam(boolean enable) {
		return set("SubNetRoam", enable);
	}

	public boolean isSubNetRoamEnabled() {
		return flag("SubNetRoam");
	}

	public boolean setPowerSaveMode(int psMode) {
		return set("PowerSaveMode", psMode);
	}

	public int getPowerSaveMode() {
		return number("PowerSaveMode");
	}

	public boolean setPowerSaveType(int type) {
		return set("PowerSaveType", type);
	}

	public int getPowerSaveType() {
		return number("PowerSaveType");
	}

	public boolean setAPChannel(int channel) {
		return set("APChannel", channel);
	}

	public int getAPChannel() {
		return number("APChannel");
	}

	public boolean setAPTXPower(int power) {
		return set("APTXPower", power);
	}

	public int getAPTXPower() {
		return number("APTXPower");
	}

	public String getPreSharedKey(String ssid) {
		String[] profile = profiles.get(ssid);
		return profile == null ? null : profile[0];
	}

	public String getProfilePassword(String ssid) {
		String[] profile = profiles.get(ssid);
		return profile == null ? null : profile[1];
	}

	public String[] getWepKeys(String ssid) {
		String[] profile = profiles.get(ssid);
		return profile == null ? null : Arrays.copyOfRange(profile, 2, profile.length);
	}
}
