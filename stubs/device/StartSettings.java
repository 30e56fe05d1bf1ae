/*
 * The start: opens SettingsActivity under Robolectric as the device would, and prints the screen.
 * Run it with: mvn -q test -Dtest=StartSettings
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.symbol.fusionsettings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs under JUnit so that Robolectric supplies the application; Device.setUp has to run before
 * open(), and print walks nested preference groups depth first, indenting four spaces per level.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSettings {

	@Test
	public void start() {
		Device.setUp(RuntimeEnvironment.getApplication(), "4001B040");
		print(fragment(open().get()).getPreferenceScreen(), "");
	}

	/** Builds SettingsActivity through onResume and lets the fragment and the service connect. */
	public static ActivityController<SettingsActivity> open() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static PreferenceFragment fragment(SettingsActivity activity) {
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			System.out.println(indent + preference.getKey() + " | " + preference.getTitle() + " | "
					+ preference.getSummary() + " | " + (preference.isEnabled() ? "enabled" : "disabled"));
			if (preference instanceof PreferenceGroup) {
				print((PreferenceGroup) preference, indent + "    ");
			}
		}
	}
}
