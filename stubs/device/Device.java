/*
 * Plays the device's part under Robolectric: the framework's state, the installed Fusion service,
 * the permission that the device grants and the region code property. Used by the start and the tests.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.shadows.ShadowSystemProperties;

public class Device {

	public static FusionServiceStandIn setUp(Application application, String regionCode) {
		WifiFramework.reset();
		WifiFramework.nvBinVersion = "1030";
		WifiFramework.persistence.put("AdvancedLogging", "0");
		FusionServiceStandIn service = new FusionServiceStandIn();
		service.versions.put("Fusion", "X_2.01.0.0.012");
		service.versions.put("WLAN", "FW_3.1.0.4");
		service.versions.put("com.symbol.internal", "1.0");
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName("com.symbol.fusionservice", "com.symbol.fusionservice.FusionService"), service);
		shadowOf(application).grantPermissions("com.symbol.permission.FUSION_ACCESS");
		ShadowSystemProperties.override("ro.wlan.reg_device_id", regionCode);
		return service;
	}
}
