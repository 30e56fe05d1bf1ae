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

@RunWith(RobolectricTestRunner.class)
public class StartSettings {

	@Test
	public void start() {
		Device.setUp(RuntimeEnvironment.getApplication(), "4001B040");
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
				.findFragmentById(android.R.id.content);
		print(fragment.getPreferenceScreen(), "");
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
