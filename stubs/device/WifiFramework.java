/*
 * Stand-in for the device's own WifiManager members (the vendor framework, which is not rebuilt here).
 * PatchFramework adds those members to the android-all jar; each one calls the static method of the
 * same name below, which works on the state that this class holds for the device.
 */
package device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiFramework {

	/** The vendor persistence store, key to value. */
	public static final Map<String, String> persistence = new HashMap<String, String>();
	/** Every command sent with fusionBooleanCommand, in order. */
	public static final List<String> commands = new ArrayList<String>();
	/** What FUSION_GET_NVBIN_VER answers; "FAIL" while none is set. */
	public static String nvBinVersion;
	/** 0 auto, 1 5 GHz only, 2 2.4 GHz only. */
	public static int frequencyBand;
	public static boolean dualBandSupported = true;

	public static void reset() {
		persistence.clear();
		commands.clear();
		nvBinVersion = null;
		frequencyBand = 0;
		dualBandSupported = true;
	}

	/** 0: the persistence store is there. */
	public static int fusionRuntimeDBExists() {
		return 0;
	}

	public static String fusionPersistenceGet(String key) {
		return persistence.get(key);
	}

	public static void fusionPersistenceSet(String key, String value) {
		persistence.put(key, value);
	}

	public static boolean fusionBooleanCommand(String command) {
		commands.add(command);
		return true;
	}

	public static String fusionStringCommand(String command) {
		if ("FUSION_GET_NVBIN_VER".equals(command) && nvBinVersion != null) {
			return nvBinVersion;
		}
		return "FAIL";
	}

	public static int getFrequencyBand() {
		return frequencyBand;
	}

	public static boolean isDualBandSupported() {
		return dualBandSupported;
	}
}
