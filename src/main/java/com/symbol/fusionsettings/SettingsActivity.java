/*
 * Hosts an Android preference screen for advanced Wi-Fi settings that are read from and written to
 * a FusionManager service, the WifiManager and Settings.Global. The activity only installs
 * GeneralPreferenceFragment. That fragment looks up its preferences when its activity is created,
 * starts FusionManager in onResume and fills the screen in the init callback, then polls the
 * country state every two seconds through a Handler until paused. Broadcast receivers for Wi-Fi
 * state and user-type changes enable or disable groups of preferences, and user type 1 is limited
 * to the logging, logger, status and version entries. Channel selection keeps static and instance
 * state (channel masks, label arrays and one selections array) that a read-mode refresh must fill
 * before a channel dialog or its OK handler uses it. Clicks open dialogs for logging, country and
 * channels, launch helper apps when installed, or count rapid taps on two entries to trigger
 * hidden actions.
 */
package com.symbol.fusionsettings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.security.Credentials;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symbol.fusionapi.FusionManager;
import com.symbol.fusionservice.Country;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Preference activity that shows no headers of its own and places GeneralPreferenceFragment in the
 * content area once creation has finished.
 */
@SuppressLint("DefaultLocale")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Using replace rather than add means a repeated onPostCreate swaps the fragment in
        // android.R.id.content instead of stacking a second one on top.
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new GeneralPreferenceFragment())
            .commit();
    }

        /**
        * This fragment shows general preferences only.
        */
        public static class GeneralPreferenceFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener {

            /**
             * Compared with the text after the last '=' of the signature entry read from the test
             * INI file during the hidden tap sequence on the MAC address row.
             */
            private static final String signature = "FCC_REGTEST_SIGNATURE_PLACEHOLDER";
            Preference fusionPing;

            private static final String TAG = "AdvancedFusionSettings";
            /**
             * Keys of the preferences declared in R.xml.fusion_settings; onActivityCreated,
             * onPreferenceTreeClick and onPreferenceChange look preferences up or dispatch on
             * these strings, so each must match its XML key exactly.
             */
            private static final String KEY_INSTALL_CREDENTIALS = "install_credentials";
            private static final String KEY_SCAN_ALWAYS_AVAILABLE = "wifi_scan_always_available";
            private static final String KEY_NOTIFY_OPEN_NETWORKS = "notify_open_networks";
            private static final String KEY_SLEEP_POLICY = "sleep_policy";
            private static final String KEY_POOR_NETWORK_DETECTION = "wifi_poor_network_detection";
            private static final String KEY_SUSPEND_OPTIMIZATIONS = "suspend_optimizations";
            private static final String KEY_REGION_CODE = "region_code";
            private static final String KEY_MAC_ADDRESS ="mac_address";
            private static final String KEY_FREQUENCY_BAND = "frequency_band";
            private static final String KEY_COUNTRY_CODE = "country_code";

            private static final String KEY_FUSION_ADVANCED_LOGGING = "fusion_advanced_logging";
            private static final String KEY_FUSION_DIAGNOSTICS = "fusion_diagnostics";
            private static final String KEY_FUSION_COUNTRY_SELECTION = "fusion_country_selection";
            private static final String KEY_FUSION_2_4_CHANNEL_SELECTION = "fusion_2_4_channel_selection";
            private static final String KEY_FUSION_5_CHANNEL_SELECTION = "fusion_5_channel_selection";
            private static final String KEY_FUSION_LOGGER ="fusion_logger" ;
            private static final String KEY_FUSION_STATUS= "fusion_status";
            private static final String KEY_FUSION_PING = "fusion_ping";
            /**
             * Number of bits read from each band's channel mask. Bit n, counting from 0, maps to
             * key n+1 in the matching channel table, so 14 bits cover the 2.4 GHz list and 24 bits
             * the 5 GHz list.
             */
            private static final int FUSION_2_4_CHANNEL_TOTAL = 14;
            private static final int FUSION_5_CHANNEL_TOTAL = 24;
            /**
             * A log directory containing this prefix gets priority EXT in the logging command
             * string built by the advanced logging dialog; any other directory gets INT.
             */
            private static final String defaultExternalStoragePath = "/storage/sdcard1";

            /**
             * Only message mHandler handles; each handled refresh re-posts itself after
             * REFRESH_INTERVAL_MILLIS, giving a two-second poll of the country state for as long
             * as the fragment is not paused.
             */
            private static final int MESSAGE_REFRESH = 0;
            private static final long REFRESH_INTERVAL_MILLIS = 2000;
            /**
             * options and options2G hold the channel labels present in the last read 5 GHz and 2.4
             * GHz masks. selections is shared by both bands and holds one enabled flag per label
             * of whichever read-mode method ran last.
             */
            private static CharSequence[] options;
            private static CharSequence[] options2G;
            private static boolean[] selections;
            /**
             * Relative log directory used when FusionManager reports no log path and when the user
             * leaves the path box empty.
             */
            private static String mDefaultFusionLogDirectory = "fusionlogs/";
            private static String regionCode = null;
            private static final int MAX_LOG_DIRECTORY_PATH_LENGTH = 128;
            /**
             * Result of fusionRuntimeDBExists, read in onActivityCreated; user-type checks,
             * channel preference setup and advanced logging run only when it is 0. Being static,
             * it is shared by every instance of the fragment.
             */
            private static int dbExists = -1;
            /**
             * One-element array so it can serve directly as the checked-items array of the logging
             * dialog; true while advanced logging is on, matching the persisted AdvancedLogging
             * value.
             */
            private static boolean[] logpersistvalue = new boolean[1];


            /**
             * mPrevCountryCode is the country code for which channel summaries were last
             * refreshed; Refresh_flag forces the next refresh even when the code is unchanged and
             * is set on each poll made while 802.11d is off.
             */
            private String mPrevCountryCode = null;
            private boolean Refresh_flag = false;
            /**
             * Frequency band read on each country poll; mUIBandRefresh treats 2 as 2.4 GHz only, 1
             * as 5 GHz only and any other value as both bands.
             */
            private int bandSet = -1;
            String newLine = System.getProperty("line.separator");
            private boolean mPaused = false;
            /**
             * logDirPath is the full log directory and dirPath the part after storagePath that the
             * logging dialog shows in its edit box; both are static, so they persist across
             * fragment instances.
             */
            private static String logDirPath = null;
            private static String dirPath = null;
            private String extPath;
            private String priority;
            private static boolean enableLogging = true;
            private static String storagePath = null;
            /**
             * Channel label tables, keyed from 1 so a key is the mask bit position plus one.
             */
            private static SparseArray<String> channel_2_4_Array = new SparseArray<String>();
            private static SparseArray<String> channel_5_Array = new SparseArray<String>();

            /**
             * finalPath is the EXT/INT/PRI string sent with the start and stop logging commands;
             * it is built only when the logging box is checked in this instance.
             */
            private String internalPath, finalPath, mCountryCode = null;
            /**
             * counter, lastClickedTime and timeLapse track rapid taps on the Fusion Settings
             * version row; counter starts at 1 so the first tap records the start time.
             */
            int counter =1;
            long lastClickedTime = 0;
            long timeLapse =0;
            /**
             * Same scheme for taps on the MAC address row, but counting from 0, so the tenth tap
             * of a quick sequence reaches the extended FCC check.
             */
            int extendedfcc_counter =0;
            long extendedfcc_lastClickedTime = 0;
            long extendedfcc_timeLapse =0;

            static {
                // Key i labels bit i-1 of the 2.4 GHz ALL mask; with mask 0x5 the read-mode loop
                // lists keys 1 and 3, shown as Ch.1 and Ch.3.
                channel_2_4_Array.put(1,"Ch.1 (2412 MHz)");
                channel_2_4_Array.put(2,"Ch.2 (2417 MHz)");
                channel_2_4_Array.put(3,"Ch.3 (2422 MHz)");
                channel_2_4_Array.put(4,"Ch.4 (2427 MHz)");
                channel_2_4_Array.put(5,"Ch.5 (2432 MHz)");
                channel_2_4_Array.put(6,"Ch.6 (2437 MHz)");
                channel_2_4_Array.put(7,"Ch.7 (2442 MHz)");
                channel_2_4_Array.put(8,"Ch.8 (2447 MHz)");
                channel_2_4_Array.put(9,"Ch.9 (2452 MHz)");
                channel_2_4_Array.put(10,"Ch.10 (2457 MHz)");
                channel_2_4_Array.put(11,"Ch.11 (2462 MHz)");
                channel_2_4_Array.put(12,"Ch.12 (2467 MHz)");
                channel_2_4_Array.put(13,"Ch.13 (2472 MHz)");
                channel_2_4_Array.put(14,"Ch.14 (2484 MHz)");

                // The 5 GHz table is dense: key 1 is the mask's lowest bit, key 9 jumps to channel
                // 100 and key 20 to 149. setting5GSummary relies on these labels being listed in
                // ascending order.
                channel_5_Array.put(1,"Ch.36 (5180 MHz)");
                channel_5_Array.put(2,"Ch.40 (5200 MHz)");
                channel_5_Array.put(3,"Ch.44 (5220 MHz)");
                channel_5_Array.put(4,"Ch.48 (5240 MHz)");
                channel_5_Array.put(5,"Ch.52 (5260 MHz)");
                channel_5_Array.put(6,"Ch.56 (5280 MHz)");
                channel_5_Array.put(7,"Ch.60 (5300 MHz)");
                channel_5_Array.put(8,"Ch.64 (5320 MHz)");
                channel_5_Array.put(9,"Ch.100 (5500 MHz)");
                channel_5_Array.put(10,"Ch.104 (5520 MHz)");
                channel_5_Array.put(11,"Ch.108 (5540 MHz)");
                channel_5_Array.put(12,"Ch.112 (5560 MHz)");
                channel_5_Array.put(13,"Ch.116 (5580 MHz)");
                channel_5_Array.put(14,"Ch.120 (5600 MHz)");
                channel_5_Array.put(15,"Ch.124 (5620 MHz)");
                channel_5_Array.put(16,"Ch.128 (5640 MHz)");
                channel_5_Array.put(17,"Ch.132 (5660 MHz)");
                channel_5_Array.put(18,"Ch.136 (5680 MHz)");
                channel_5_Array.put(19,"Ch.140 (5700 MHz)");
                channel_5_Array.put(20,"Ch.149 (5745 MHz)");
                channel_5_Array.put(21,"Ch.153 (5765 MHz)");
                channel_5_Array.put(22,"Ch.157 (5785 MHz)");
                channel_5_Array.put(23,"Ch.161 (5805 MHz)");
                channel_5_Array.put(24,"Ch.165 (5825 MHz)");
            }

            private WifiManager mWifiManager;
            private FusionManager mFusionManager;
            /**
             * INI reader for the hidden MAC address sequence; onPreferenceTreeClick creates a new
             * one on every click.
             */
            private static WLANConfigINIRW mINIRW;

            ListPreference countrySelectionPref;
            CheckBoxPreference enablePreauthPref;

            Preference fusion5ChannelPreference;
            Preference fusion24ChannelPreference;

            /**
             * mWifiState is the latest known Wi-Fi enabled state and mWifiPrevState the state at
             * the previous update; initFusionOnWificheck re-enables preferences only when the two
             * differ.
             */
            private static boolean mWifiState = true;
            private static boolean mWifiPrevState = true;
            private UserActionChangedReceiver mUserTypeActionReceiver ;
            private IntentFilter mUserTypeActionIntentFilter;
            /**
             * Country value last applied with setCountry or read when the selector was set up;
             * onPreferenceChange skips setCountry when the new value equals it.
             */
            private static String mLastCountryCode = null;
            /**
             * System property holding the device region code; its value is compared with the
             * *_REGCODE strings in isValidSKU and parsed as hex against the *_SKU ints in
             * updateCountryList.
             */
            private final String PROPERTY_REGIONCODE = "ro.wlan.reg_device_id";
            //4001B000 - TC70 ROW / 4001B001 - TC70 FCC
            private final String TC70_ROW_REGCODE = "4001B000";
            private final String TC70_FCC_REGCODE = "4001B001";
            //4001C000 - TC75 ROW / 4001C001 - TC75 FCC
            private final String TC75_ROW_REGCODE = "4001C000";
            private final String TC75_FCC_REGCODE = "4001C001";
            //4001D000 - TC55 ROW / 4001D001 - TC55 FCC
            private final String TC55_ROW_REGCODE = "4001D000";
            private final String TC55_FCC_REGCODE = "4001D001";
            private final String TC70_THD_REGCODE = "4001B040";
            //4001E000 - TC8000 ROW / 4001E001 - TC8000 FCC
            private final String TC8000_ROW_REGCODE = "4001E000";
            private final String TC8000_FCC_REGCODE = "4001E001";
            /**
             * Integer forms of the region code strings, used as switch labels after Integer.decode
             * of "0x" plus the property value.
             */
            private final int TC70_ROW_SKU = 0x4001B000;
            private final int TC70_FCC_SKU = 0x4001B001;
            private final int TC75_ROW_SKU = 0x4001C000;
            private final int TC75_FCC_SKU = 0x4001C001;
            private final int TC55_ROW_SKU = 0x4001D000;
            private final int TC55_FCC_SKU = 0x4001D001;
            private final int TC70_THD_SKU = 0x4001B040;
            private final int TC8000_ROW_SKU = 0x4001E000;
            private final int TC8000_FCC_SKU = 0x4001E001;

            /**
             * chmask is the full channel mask (WifiChannelType.ALL) and chmaskEnabled the enabled
             * mask from the most recent read-mode call, for whichever band it read; the channel
             * dialog's OK handler maps selections back to bits through chmask.
             */
            private int chmask;
            private int chmaskEnabled;

            Preference fusionStatus;
            PreferenceScreen fusionVersionScreen;
            Preference fusionLogger;
            Preference loggingPref;
            CheckBoxPreference notifyOpenNetworks;
            CheckBoxPreference poorNetworkDetection;
            CheckBoxPreference scanAlwaysAvailable;
            Preference pref;
            ListPreference sleepPolicyPref;
            CheckBoxPreference suspendOptimizations;
            ListPreference frequencyPref;

            /**
             * Returns true only when the static regionCode, loaded in initRegionCodePreference,
             * equals one of the nine *_REGCODE strings. Null or empty gives false, so calling it
             * before the region code is read treats the device as unrecognised.
             */
            private boolean isValidSKU(){
                boolean isValidSKU = false;
                if ((regionCode != null) && (regionCode.isEmpty() != true)) {
                    if ((regionCode.equals(TC70_ROW_REGCODE) || regionCode.equals(TC70_FCC_REGCODE) || regionCode.equals(TC75_ROW_REGCODE) || regionCode.equals(TC75_FCC_REGCODE)
                            || regionCode.equals(TC55_ROW_REGCODE) || regionCode.equals(TC55_FCC_REGCODE) || regionCode.equals(TC70_THD_REGCODE) || regionCode.equals(TC8000_ROW_REGCODE) || regionCode.equals(TC8000_FCC_REGCODE)))
                        isValidSKU = true;
                }
                return isValidSKU;
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                addPreferencesFromResource(R.xml.fusion_settings);
                // The filter is built once here and reused for every onResume, which registers a
                // fresh UserActionChangedReceiver with it.
                mUserTypeActionIntentFilter = new IntentFilter(USERTYPE_ACTION);

            }


            @Override
            public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                // Preferences are looked up here, after onCreate inflated them; most are used
                // later without null checks, so their keys must exist in the XML.
                mWifiManager = (WifiManager) getActivity().getBaseContext().getSystemService(
                        Context.WIFI_SERVICE);
                dbExists = mWifiManager.fusionRuntimeDBExists();
                mFusionManager = new FusionManager(getActivity().getBaseContext(), 0);
                fusionVersionScreen = (PreferenceScreen)findPreference("version_key");
                fusion24ChannelPreference = findPreference(KEY_FUSION_2_4_CHANNEL_SELECTION);
                fusion5ChannelPreference = findPreference(KEY_FUSION_5_CHANNEL_SELECTION);
                countrySelectionPref = (ListPreference) findPreference(KEY_FUSION_COUNTRY_SELECTION);

                // Only the two channel preferences get change listeners here; the country,
                // frequency, sleep and logging preferences are wired later from the init callback.
                fusion24ChannelPreference.setOnPreferenceChangeListener(this);
                fusion5ChannelPreference.setOnPreferenceChangeListener(this);

                loggingPref = findPreference(KEY_FUSION_ADVANCED_LOGGING);
                fusionLogger = findPreference(KEY_FUSION_LOGGER);
                fusionStatus = findPreference(KEY_FUSION_STATUS);
                notifyOpenNetworks = (CheckBoxPreference) findPreference(KEY_NOTIFY_OPEN_NETWORKS);
                poorNetworkDetection = (CheckBoxPreference) findPreference(KEY_POOR_NETWORK_DETECTION);
                scanAlwaysAvailable = (CheckBoxPreference) findPreference(KEY_SCAN_ALWAYS_AVAILABLE);
                suspendOptimizations = (CheckBoxPreference) findPreference(KEY_SUSPEND_OPTIMIZATIONS);
                pref = findPreference(KEY_INSTALL_CREDENTIALS);
                frequencyPref = (ListPreference) findPreference(KEY_FREQUENCY_BAND);
                sleepPolicyPref = (ListPreference) findPreference(KEY_SLEEP_POLICY);
            }

            /**
             * Runs when FusionManager.init completes; the screen is populated here because the
             * version, country and channel reads all go through mFusionManager.
             */
            private FusionManager.FusionListener mFusionInitListener = new FusionManager.FusionListener() {
                @Override
                public void onInitDone() {

                    // Starts the two-second country poll before setup; the handler keeps
                    // re-posting until onPause or onStop sets mPaused.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_INTERVAL_MILLIS);
                    // initPreferences must run before initRegulatoryPreference because it calls
                    // initRegionCodePreference, which loads the static regionCode that the
                    // regulatory check reads.
                    initPreferences();
                    refreshWifiInfo();
                    initFusionOnWificheck();
                    initVersionPreference();
                    initRegulatoryPreference();
                    // A band of -1 means the band could not be read, so channel preferences are
                    // left as they are.
                    int band = mWifiManager.getFrequencyBand();
                    if(band != -1) {
                        initChannelSelectionPreference(band);
                    }

                    // When the runtime DB exists, a persisted UserType of 1 locks every setting
                    // except logging, logger, status and version entries; a missing or non-numeric
                    // value leaves user at -1, which locks nothing.
                    if (dbExists == 0) {

                        int user = -1;
                        try
                        {
                            String usertype =mWifiManager.fusionPersistenceGet("UserType");
                            if (usertype != null) {
                                user = Integer.parseInt(usertype);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // user type 1 may only use the logging features
                        if (user == 1)
                        {
                            notifyOpenNetworks.setEnabled(false);
                            sleepPolicyPref.setEnabled(false);
                            countrySelectionPref.setEnabled(false);
                            frequencyPref.setEnabled(false);
                            fusion24ChannelPreference.setEnabled(false);
                            fusion5ChannelPreference.setEnabled(false);
                            poorNetworkDetection.setEnabled(false);
                            scanAlwaysAvailable.setEnabled(false);
                            suspendOptimizations.setEnabled(false);
                            pref.setEnabled(false);
                        }
                    }

                }
            };

            @Override
            public void onResume() {
                // Registers both receivers and either starts FusionManager, whose callback fills
                // the screen, or, with Wi-Fi off, disables everything at once.
                super.onResume();

                mPaused = false;

                mUserTypeActionReceiver = new UserActionChangedReceiver();
                getActivity().registerReceiver(mUserTypeActionReceiver,mUserTypeActionIntentFilter);

                // Track Wi-Fi state changes
                mWifiState = mWifiManager.isWifiEnabled();
                // WIFI_STATE_CHANGED is a sticky broadcast, so the receiver gets the current state
                // soon after registering; mWifiPrevState is set to match at the end so that
                // broadcast does not start FusionManager a second time.
                getActivity().registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
                if(mWifiState == true)
                {
                mFusionManager.init(mFusionInitListener);
                }
                else {
                    initFusionOnWificheck();
                }
                mWifiPrevState  =  mWifiState;
            }
            // Handles state of all fusion preferences on wifi state changes
            private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only DISABLED and ENABLED are handled; the enabling, disabling and unknown
                    // states are ignored, so preferences keep their last enabled state during
                    // transitions.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                        {
                            Log.e(TAG, "WIFI_STATE_DISABLED");
                            mWifiState = false;
                            initFusionOnWificheck();
                            mWifiPrevState  =  mWifiState;
                            break;
                        }
                        case WifiManager.WIFI_STATE_ENABLED:
                        {
                            Log.e(TAG, "WIFI_STATE_ENABLED");
                            // init is called only on a real off-to-on transition, and
                            // initFusionOnWificheck runs before mWifiPrevState is updated so it
                            // still sees the change.
                            mWifiState = true;
                            if (mWifiPrevState != mWifiState) {
                                mFusionManager.init(mFusionInitListener);
                            }
                            initFusionOnWificheck();
                            mWifiPrevState  =  mWifiState;
                            break;
                        }
                    }
                }
            };

            /**
             * Refreshes country and channel summaries and schedules the next refresh only while
             * not paused, so a message already queued at pause time ends the loop instead of
             * continuing it.
             */
            private Handler mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_REFRESH:
                            if (!mPaused) {
                                updateCountryCodePreference();
                                sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_INTERVAL_MILLIS);
                            }
                            break;
                    }
                }
            };

            @Override
            public void onPause() {
                super.onPause();

                // Undoes onResume: stops the poll, empties the version screen so the next init
                // callback does not add duplicate rows, releases FusionManager and unregisters
                // both receivers.
                mPaused = true;
                mHandler.removeMessages(MESSAGE_REFRESH);
                fusionVersionScreen.removeAll();
                mFusionManager.deinit();
                getActivity().unregisterReceiver(WifiStateChangedReceiver);
                if(mUserTypeActionReceiver != null) {
                    getActivity().unregisterReceiver(mUserTypeActionReceiver);
                    mUserTypeActionReceiver = null;
                }
            }
            @Override
            public void onStop()
            {
                super.onStop();
                // Stops the poll and clears the version rows again, so a stop without a matching
                // pause also leaves no loop running and no stale rows behind.
                mPaused = true;
                mHandler.removeMessages(MESSAGE_REFRESH);
                fusionVersionScreen.removeAll();
            }
            /**
             * Broadcast action announcing a new user type; onCreate builds the receiver filter
             * from it, and instance field initialisers guarantee it is set before onCreate runs.
             */
            private final String USERTYPE_ACTION = "USERTYPE_ADMIN_CHANGED_ACTION";
            private int mUserType = 0;

            /**
             * The user type is read from the int extra named WifiManager.EXTRA_WIFI_STATE,
             * defaulting to 0 (full access). Preferences are re-evaluated through
             * initFusionOnWificheck, which changes nothing unless Wi-Fi is off or its state
             * changed since the last update.
             */
            class UserActionChangedReceiver extends BroadcastReceiver {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    mUserType = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    Log.e(TAG, "Intent action : " + action + " UserType : " +  mUserType);

                    if (action.equals(USERTYPE_ACTION))
                    {
                        initFusionOnWificheck();
                    }
                }
            }

            /**
             * Persistence entries are added first and this package's own version last, so the
             * version screen lists components, firmware and NV table before the settings app.
             */
            private void initVersionPreference() {
                showComponentsFromPersistence();
                showComponentsFromPackageManager();
            }

            @SuppressLint("DefaultLocale")
            private void initRegulatoryPreference() {
                Log.e(TAG, "initRegulatoryPreference");

                if (regionCode != null && (regionCode.isEmpty() != true) && isValidSKU()) {
                    countrySelectionPref.setEnabled(true);
                    initCountrySelectionPreference();
                }
                else {
                    countrySelectionPref.setEnabled(false);
                }
            }

            private AlertDialog mAdvancedLoggingDialog = null , mCountrySelectionDialog = null , mWifiFrequencyBandDialog = null;

            /**
             * Reads init.svc.combilog through reflection on android.os.SystemProperties; init sets
             * init.svc.<name> to "running" while that service runs. Any reflection failure returns
             * false, which makes initPreferences issue a start command.
             */
            private boolean isFusionAdvancedLogRunning() {
                Class tmpCls = null;
                try {
                    tmpCls = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException cne) {
                    cne.printStackTrace();
                    return false;
                }
                Method method = null;
                try {
                    method = tmpCls.getDeclaredMethod("get", String.class);
                } catch (NoSuchMethodException nme) {
                    nme.printStackTrace();
                    return false;
                }
                String prop;
                try {
                    prop = (String) method.invoke(null, "init.svc.combilog");
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                Log.i(TAG, ">>>>> Combilog: is " + prop + "<<<<<<<");
                if (prop.equals("running")) {
                    return true;
                } else {
                    return false;
                }
            }

            private String getFusionLogDirPath() {
                Class tmpCls = null;
                try {
                    tmpCls = Class.forName("android.net.wifi.WifiManager");
                } catch (ClassNotFoundException cne) {
                    cne.printStackTrace();
                    return null;
                }
                Method method = null;
                try {
                    method = tmpCls.getDeclaredMethod("getFusionLogDirPath");
                } catch (NoSuchMethodException nme) {
                    nme.printStackTrace();
                    return null;
                }
                String prop = null;
                try {
                    prop = (String) method.invoke(mWifiManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return prop;
            }

            /**
             * Re-reads channel masks only when the country differs from mPrevCountryCode or
             * Refresh_flag is set, then clears the flag and records the code. Example with band 0:
             * polls reporting US, US, DE refresh both bands on the first poll (previous code null)
             * and the third, but not the second.
             */
            private void mUIBandRefresh(String countryCode)
            {

                if ((mPrevCountryCode == null) || (!mPrevCountryCode.equals(countryCode)) || (Refresh_flag == true)) {
                    // Refresh UI based on Mode
                    if(bandSet == 2)
                    {
                        Log.i(TAG, "[DEBUG] : Refresh 2Ghz channels due to change in Country Code ");
                        mUI2GHzinReadMode();
                    }
                    else if(bandSet == 1)
                    {
                        Log.i(TAG, "[DEBUG] : Refresh 5Ghz channels due to change in Country Code ");
                        mUI5GHzinReadMode();
                    }
                    else
                    {
                        Log.i(TAG, "[DEBUG] : Refresh Auto channels due to change in Country Code ");
                        mUI2GHzinReadMode();
                        mUI5GHzinReadMode();
                    }
                }
                Refresh_flag = false;
                mPrevCountryCode = countryCode;
            }

            /**
             * Called every two seconds and once after the country list loads. It takes the country
             * from Settings.Global WANCountry when isWANCountryInUse is 1, else from
             * FusionManager, then sets the selector's value and summary according to whether
             * 802.11d is on. Any exception is printed and ends this pass, leaving the remaining
             * updates undone.
             */
            private void updateCountryCodePreference() {
                try {
                    CharSequence displayText;
                    CharSequence[] entries = countrySelectionPref.getEntries();
                    bandSet = mWifiManager.getFrequencyBand();

                    //Raw Country code, Obtained either through acquisition or user selection.
                    String countryCode;
                    boolean Enabled802 = mFusionManager.is80211dEnabled();

                    if (android.provider.Settings.Global.getInt(getActivity().getBaseContext().getContentResolver(), "isWANCountryInUse", 0) == 1) {
                        countryCode = android.provider.Settings.Global.getString(getActivity().getBaseContext().getContentResolver(), "WANCountry");
                    } else {
                        countryCode = mFusionManager.getCountry();
                    }

                    // With 802.11d on, the selector is pinned to entry 0 and its summary shows the
                    // auto label followed by the WAN or acquired country.
                    if (Enabled802) {
                        countrySelectionPref.setValueIndex(0);
                        if (android.provider.Settings.Global.getInt(getActivity().getBaseContext().getContentResolver(), "isWANCountryInUse", 0) == 1) {
                            String mWANCountry = android.provider.Settings.Global.getString(getActivity().getBaseContext().getContentResolver(), "WANCountry");
                            // A WAN country of XX is not displayed, so the summary keeps its
                            // earlier text, but channels are still refreshed below.
                            if ((mWANCountry != null) && !mWANCountry.equalsIgnoreCase("XX")) {
                                int index = countrySelectionPref.findIndexOfValue(mWANCountry);
                                displayText = entries[index];
                                mWANCountry = displayText.toString();
                                countrySelectionPref.setSummary(getString(R.string.fusion_summary_auto) + newLine +
                                        getString(R.string.fusion_summary_acquired_wan_country) + mWANCountry);
                            }

                            mUIBandRefresh(countryCode);
                        }
                        //If country is acquired and applied.
                        else if (countryCode != null) {

                            // ZZ is shown as the world-wide code: 5 GHz selection is disabled, and
                            // 2.4 GHz channels are refreshed unless the band is 1 (5 GHz only).
                            // mPrevCountryCode is updated only when that refresh actually runs.
                            if (countryCode.matches("ZZ")) {
                                displayText = getString(R.string.fusion_ww_countrycode);
                                fusion5ChannelPreference.setSummary(getString(R.string.fusion_5_band_disabled));
                                fusion5ChannelPreference.setEnabled(false);

                                countrySelectionPref.setSummary(getString(R.string.fusion_summary_auto) + newLine + displayText);

                                if ((mPrevCountryCode == null) || (!mPrevCountryCode.equals(countryCode)) || (Refresh_flag == true)) {
                                    if (bandSet != 1)
                                    {
                                        Log.i(TAG, "[DEBUG] : Refresh 2Ghz channels due to change in Country Code (Reduced power mode)");
                                        // Refresh UI based on Mode
                                        mUI2GHzinReadMode();
                                        Refresh_flag = false;
                                        mPrevCountryCode = countryCode;
                                    }
                                }
                            } else {

                                // Only the first two characters are matched against entry values,
                                // so a longer acquired code beginning with US still selects the US
                                // entry.
                                int index = countrySelectionPref.findIndexOfValue(countryCode.substring(0, 2));
                                displayText = entries[index];
                                countrySelectionPref.setSummary(getString(R.string.fusion_summary_auto) + newLine +
                                        getString(R.string.fusion_summary_acquired_country) + displayText);
                                mUIBandRefresh(countryCode);
                            }
                        } else {
                            //No country acquired yet
                            displayText = getString(R.string.fusion_summary_auto);
                            countrySelectionPref.setSummary(displayText);
                            if (bandSet == 1) {
                                fusion5ChannelPreference.setEnabled(true);
                            }
                        }
                    }
                    //When disabled ,Get approved country
                    else {

                        // With 802.11d off the applied country becomes the selected entry;
                        // Refresh_flag makes the next 802.11d pass refresh channels even if the
                        // code is unchanged.
                        if (countryCode != null) {
                            Refresh_flag = true;
                            int index = countrySelectionPref.findIndexOfValue(countryCode.substring(0, 2));
                            countrySelectionPref.setValueIndex(index);
                            displayText = entries[index];
                            countrySelectionPref.setSummary(displayText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Builds selector entries from the service's country list: values are the service
             * codes, and display names come from a resource array chosen by the region property. A
             * name is used only where the resource code at the same position equals the service
             * code; otherwise that entry stays null, so the resource arrays must be ordered like
             * the service list.
             */
            private void updateCountryList() {
                if (countrySelectionPref != null) {
                    try {
                        Country[] countryList = mFusionManager.getCountryList();
                        if (countryList != null && (countryList.length > 0)) {
                            String[] entries = new String[countryList.length];
                            String[] entryValues = new String[countryList.length];
                            String[] countryNames = null;
                            String[] countryCodes = null;
                            String[] localeentries = new String[countryList.length];

                            String regCode = SystemProperties.get(PROPERTY_REGIONCODE);

                            if (regCode != null && regCode.isEmpty() == false) {
                                // The property is parsed as hex, so 4001B001 becomes 0x4001B001
                                // and selects the FCC arrays; a value not listed in the switch
                                // falls to the default arrays.
                                int regioncode = Integer.decode("0x" + regCode);
                                switch (regioncode) {
                                    case TC70_FCC_SKU:
                                    case TC75_FCC_SKU:
                                    case TC55_FCC_SKU:
                                    case TC8000_FCC_SKU:
                                        countryNames = getResources().getStringArray(R.array.fusion_fcc_country_names);
                                        countryCodes = getResources().getStringArray(R.array.fusion_fcc_country_codes);
                                        break;
                                    case TC70_ROW_SKU:
                                    case TC75_ROW_SKU:
                                    case TC55_ROW_SKU:
                                    case TC8000_ROW_SKU:
                                        countryNames = getResources().getStringArray(R.array.fusion_row_country_names);
                                        countryCodes = getResources().getStringArray(R.array.fusion_row_country_codes);
                                        break;
                                    case TC70_THD_SKU:
                                        countryNames = getResources().getStringArray(R.array.fusion_country_names);
                                        countryCodes = getResources().getStringArray(R.array.fusion_country_codes);
                                        break;
                                    default:
                                        countryNames = getResources().getStringArray(R.array.fusion_country_names);
                                        countryCodes = getResources().getStringArray(R.array.fusion_country_codes);
                                }
                            } else {
                                countryNames = getResources().getStringArray(R.array.fusion_country_names);
                                countryCodes = getResources().getStringArray(R.array.fusion_country_codes);
                            }

                            int i = 0;
                            for (Country c : countryList) {
                                entries[i] = c.getCountry();
                                entryValues[i] = c.getCountryCode();
                                if (countryCodes.length > 0 && countryNames.length > 0 && countryCodes[i].equals(entryValues[i])) {
                                    localeentries[i] = countryNames[i];
                                }
                                i++;
                            }
                            countrySelectionPref.setEntries(localeentries);
                            countrySelectionPref.setEntryValues(entryValues);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * The list is loaded before the current country is read so findIndexOfValue searches
             * the new entry values; mLastCountryCode is seeded from the resulting value, so
             * reselecting that country later skips setCountry.
             */
            private void initCountrySelectionPreference() {
                updateCountryList();
                updateCountryCodePreference();

                mLastCountryCode = countrySelectionPref.getValue();
                countrySelectionPref.setOnPreferenceChangeListener(this);
            }

            /**
             * Sets which channel preferences are usable for a band: 0 both, 1 5 GHz only, 2 2.4
             * GHz only, any other value neither, and refreshes the summaries of the active bands.
             * For user type 1 the same summaries are refreshed but both preferences stay disabled.
             * Nothing happens unless dbExists is 0.
             */
            private void initChannelSelectionPreference(int band) {

                if (dbExists == 0)
                {
                    int user = -1;

                    String usertype =mWifiManager.fusionPersistenceGet("UserType");
                    if (usertype != null) {
                        user = Integer.parseInt(usertype);
                    }
                    if (user == 1)
                    {
                        if (band == 0)
                        {
                            fusion24ChannelPreference.setEnabled(false);
                            fusion5ChannelPreference.setEnabled(false);
                            mUI2GHzinReadMode();
                            mUI5GHzinReadMode();
                        }
                        else if (band == 1)
                        {
                            fusion24ChannelPreference.setSummary(getString(R.string.fusion_2_4_band_disabled));
                            fusion24ChannelPreference.setEnabled(false);
                            fusion5ChannelPreference.setEnabled(false);
                            mUI5GHzinReadMode();
                        }
                        else if (band == 2)
                        {
                            fusion24ChannelPreference.setEnabled(false);
                            fusion5ChannelPreference.setSummary(getString(R.string.fusion_5_band_disabled));
                            fusion5ChannelPreference.setEnabled(false);
                            mUI2GHzinReadMode();
                        }
                        else
                        {
                            fusion24ChannelPreference.setEnabled(false);
                            fusion5ChannelPreference.setEnabled(false);
                        }
                    }
                    else
                    {
                        if (band == 0)
                        {
                            fusion24ChannelPreference.setEnabled(true);
                            fusion5ChannelPreference.setEnabled(true);
                            mUI2GHzinReadMode();
                            mUI5GHzinReadMode();
                        }
                        else if (band == 1)
                        {
                            fusion24ChannelPreference.setSummary(getString(R.string.fusion_2_4_band_disabled));
                            fusion24ChannelPreference.setEnabled(false);
                            fusion5ChannelPreference.setEnabled(true);
                            mUI5GHzinReadMode();
                        }
                        else if (band == 2)
                        {
                            fusion24ChannelPreference.setEnabled(true);
                            fusion5ChannelPreference.setSummary(getString(R.string.fusion_5_band_disabled));
                            fusion5ChannelPreference.setEnabled(false);
                            mUI2GHzinReadMode();
                        }
                        else
                        {
                            fusion24ChannelPreference.setEnabled(false);
                            fusion5ChannelPreference.setEnabled(false);
                        }
                    }


                }
            }

            /**
             * Adds this package's versionName as the last version row; its key, Fusion Settings,
             * is the key onPreferenceTreeClick counts taps on.
             */
            private void showComponentsFromPackageManager() {
                PackageManager packageManager = getActivity().getBaseContext().getPackageManager();
                try {
                    PackageInfo pi = packageManager.getPackageInfo("com.symbol.fusionsettings", PackageManager.GET_META_DATA);
                    Preference compPref = new Preference(getActivity());
                    compPref.setKey("Fusion Settings");
                    compPref.setTitle("Fusion Advanced Settings");
                    compPref.setSummary(pi.versionName);
                    fusionVersionScreen.addPreference(compPref);

                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "FusionSettings package not installed");
                }

            }
            /**
             * Fills the version screen from FusionManager: the Fusion entry becomes the screen
             * summary, other visible components become rows, then firmware and NV power table rows
             * follow. Any exception is logged and stops adding rows at that point.
             */
            private void showComponentsFromPersistence() {
                try {
                    String Sku = null;
                    String skuCode,nvVersionCode;
                    String skuFCC ="1",skuETSI ="2";
                    HashMap<String,String> allComponentVersions = mFusionManager.getAllComponentVersions();
                    Iterator<Map.Entry<String, String>> entries = allComponentVersions.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        if (entry.getKey().equalsIgnoreCase("Fusion"))
                            fusionVersionScreen.setSummary(entry.getValue());
                        else if(isComponentVisible(entry.getKey())){
                            Preference compPref = new Preference(getActivity());
                            compPref.setKey(entry.getKey());
                            compPref.setTitle(entry.getKey());
                            compPref.setSummary(entry.getValue());
                            fusionVersionScreen.addPreference(compPref);
                        }

                    }
                    Preference fwVerPref = new Preference(getActivity());
                    fwVerPref.setKey("FirmwareVer");
                    fwVerPref.setTitle("Firmware Version");
                    fwVerPref.setSummary(mFusionManager.getFirmwareVersion());
                    fusionVersionScreen.addPreference(fwVerPref);

                    // The first character names the table (1 gives FCC, 2 ETSI) and the rest is
                    // its version, so 1A3 shows FCC Version A3; any other first character leaves
                    // the summary unset.
                    String nvBinVersion = mFusionManager.getNvVersion();
                    Preference nvVerPref = new Preference(getActivity());
                    fusionVersionScreen.addPreference(nvVerPref);
                    nvVerPref.setKey("NV-SKU Version");
                    nvVerPref.setTitle("NV PowerTable");
                    Log.e(TAG, "NV Bin Version is : " + nvBinVersion);
                    if((nvBinVersion != null) && (nvBinVersion.isEmpty() != true)) {
                        skuCode = nvBinVersion.substring(0, 1);
                        nvVersionCode = nvBinVersion.substring(1, nvBinVersion.length());

                        if(skuFCC.equals(skuCode)) {
                            Sku = "FCC";
                        }
                        else if (skuETSI.equals(skuCode)) {
                            Sku = "ETSI";
                        }
                        if(Sku!=null) {
                            nvVerPref.setSummary(Sku + " Version " + nvVersionCode);
                        }
                    }
                    else {
                        nvVerPref.setSummary(" ");
                    }

                }
                catch (Exception e) {
                    Log.e(TAG, e.toString());
                }


            }

            /**
             * Hides names starting with '!', com. or android.; for example com.foo is hidden and
             * Driver is shown. An empty name makes charAt throw, which the caller's catch turns
             * into a log line.
             */
            private boolean isComponentVisible(String comp) {
                // components starting with given internal characters will not
                // be visible
                // consider com./android. as common system components
                return !(comp.charAt(0) == '!' || comp.startsWith("com.") || comp
                        .startsWith("android."));
            }

            private void initPreferences() {
                // Missing Settings.Global values read as off here and for poor network detection
                // and scan always available; suspend optimizations defaults to on and sleep policy
                // to never.
                notifyOpenNetworks.setChecked(Settings.Global.getInt(getActivity().getBaseContext()
                        .getContentResolver(),
                        Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON, 0) == 1);
                notifyOpenNetworks.setEnabled(mWifiManager.isWifiEnabled());


                if (poorNetworkDetection != null) {
                    // On devices without mobile network support poor network detection is removed
                    // from the screen rather than just unchecked.
                    if (Utils.isWifiOnly(getActivity())) {
                        getPreferenceScreen().removePreference(poorNetworkDetection);
                    } else {
                        poorNetworkDetection.setChecked(Settings.Global.getInt(getActivity()
                                .getBaseContext().getContentResolver(),
                                Settings.Global.WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED, 0) == 1);
                    }
                }

                scanAlwaysAvailable.setChecked(Settings.Global.getInt(getActivity().getBaseContext().getContentResolver(),
                        Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0) == 1);

                // Clicking the credentials preference starts the platform certificate installer
                // and asks it to install for the Wi-Fi process uid.
                Intent intent = new Intent(Credentials.INSTALL_AS_USER_ACTION);
                intent.setClassName("com.android.certinstaller", "com.android.certinstaller.CertInstallerMain");
                intent.putExtra(Credentials.EXTRA_INSTALL_AS_UID, Process.WIFI_UID);

                pref.setIntent(intent);
                suspendOptimizations.setChecked(Settings.Global.getInt(getActivity().getBaseContext()
                        .getContentResolver(), Settings.Global.WIFI_SUSPEND_OPTIMIZATIONS_ENABLED, 1) == 1);

                // Band selection is offered only on dual-band hardware; otherwise the preference
                // is removed and never gets a listener.
                if (mWifiManager.isDualBandSupported()) {
                    frequencyPref.setOnPreferenceChangeListener(this);
                    int value = mWifiManager.getFrequencyBand();
                    if (value != -1) {
                        frequencyPref.setValue(String.valueOf(value));
                    } else {
                        Log.e(TAG, "Failed to fetch frequency band");
                    }
                } else {
                    if (frequencyPref != null) {
                        getPreferenceScreen().removePreference(frequencyPref);
                    }
                }

                if (sleepPolicyPref != null) {
                    if (Utils.isWifiOnly(getActivity())) {
                        sleepPolicyPref.setEntries(R.array.wifi_sleep_policy_entries_wifi_only);
                    }
                    sleepPolicyPref.setOnPreferenceChangeListener(this);
                    String stringValue = String.valueOf(Settings.Global.getInt(getActivity().getBaseContext().getContentResolver(),
                            Settings.Global.WIFI_SLEEP_POLICY,
                            Settings.Global.WIFI_SLEEP_POLICY_NEVER));
                    sleepPolicyPref.setValue(stringValue);
                    updateSleepPolicySummary(sleepPolicyPref, stringValue);

                }
                if (loggingPref != null) {
                    // Advanced logging is set up only when the runtime DB exists: storage root,
                    // log directory and persisted on/off state are loaded, and logging is
                    // restarted if it should be on.
                    if (dbExists == 0)
                    {
                        loggingPref.setOnPreferenceChangeListener(this);
                        if(mFusionManager!=null)
                        {
                            storagePath = mFusionManager.getExternalStoragePath();
                            Log.d(TAG,"Log Dir Path as per APA : " +storagePath);

                        } else {
                            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }

                        Log.e(TAG,"***at Init storageState: " + storagePath);

                        int logging = 0;

                        try
                        {
                            // Integer.parseInt throws NumberFormatException for null as well as
                            // for non-numeric text, so a missing AdvancedLogging value leaves
                            // logging at 0.
                            logging = Integer.parseInt(mWifiManager.fusionPersistenceGet("AdvancedLogging"));
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }

                        try
                        {
                            // A null, blank or PathNotSet reply falls back to storagePath plus
                            // fusionlogs/. dirPath is what follows storagePath: with storagePath
                            // /sdcard the default gives /fusionlogs/, which the dialog shows and,
                            // since it starts with a slash, appends directly.
                            logDirPath = mFusionManager.getFusionLogDirPath();
                            if((logDirPath == null) || (logDirPath.trim().length() <=0) || (logDirPath.equalsIgnoreCase("PathNotSet"))) {
                                logDirPath = storagePath + "/" + mDefaultFusionLogDirectory;
                            }
                            Log.e(TAG,"***at Init LogDirPath: " + logDirPath);

                            dirPath=logDirPath.substring(storagePath.length(),logDirPath.length());
                            loggingPref.setSummary(getResources().getString(R.string.fusion_logging_summary) + ":" + logDirPath);

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        String loggingStringValue;
                        // If logging was persisted on but the combilog service is not running,
                        // logging is started again at logDirPath in append mode, so earlier log
                        // files are kept.
                        if(logging == 1)
                        {
                            try {
                                if (isFusionAdvancedLogRunning() != true){
                                    mWifiManager.fusionBooleanCommand("FUSION_START_LOGGING"+" "+logDirPath+" "+"append");

                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            loggingStringValue = "1";
                            logpersistvalue[0] = true;
                        }
                        else
                        {
                            loggingStringValue = "0";
                            logpersistvalue[0] = false;
                        }

                        Log.e(TAG, "Logging String Value : " + loggingStringValue);

                    }
                    else
                    {
                        Log.e(TAG, "Cannot handle advanced logging");
                    }
                }

                // The region code is read here, before onInitDone calls initRegulatoryPreference,
                // which depends on it.
                initRegionCodePreference();
                initCountryCodePreference();


            }
            /**
             * With Wi-Fi off, disables every preference and stops the poll. On an off-to-on
             * change, re-enables by user type (0 all settings, 1 logging, logger, status and
             * version only) and restarts the poll; another user type only restarts the poll. With
             * Wi-Fi on and unchanged it does nothing.
             */
            private void initFusionOnWificheck () {
                if (mWifiState == false) {
                    Log.d(TAG,"updating at Wifi Off");
                    notifyOpenNetworks.setEnabled(false);
                    poorNetworkDetection.setEnabled(false);
                    scanAlwaysAvailable.setEnabled(false);
                    suspendOptimizations.setEnabled(false);
                    pref.setEnabled(false);
                    frequencyPref.setEnabled(false);
                    fusion24ChannelPreference.setEnabled(false);
                    fusion5ChannelPreference.setEnabled(false);
                    countrySelectionPref.setEnabled(false);
                    sleepPolicyPref.setEnabled(false);
                    fusion24ChannelPreference.setSummary(getString(R.string.fusion_2_4_band_disabled));
                    fusion5ChannelPreference.setSummary(getString(R.string.fusion_5_band_disabled));
                    loggingPref.setEnabled(false);
                    fusionLogger.setEnabled(false);
                    fusionStatus.setEnabled(false);
                    fusionVersionScreen.setEnabled(false);
                    mHandler.removeMessages(MESSAGE_REFRESH);
                }
                else if (mWifiPrevState != mWifiState) {
                    Log.d(TAG,"updating at Wifi On, User is " +  mUserType);


                    // user type 0 gets all settings, user type 1 only the logging features
                    if (mUserType == 0) {
                        notifyOpenNetworks.setEnabled(true);
                        frequencyPref.setEnabled(true);
                        // The country selector is re-enabled only for a recognised region code,
                        // matching the rule in initRegulatoryPreference.
                        if (regionCode != null && (regionCode.isEmpty() != true) && isValidSKU()) {
                            countrySelectionPref.setEnabled(true);
                        }
                        sleepPolicyPref.setEnabled(true);
                        poorNetworkDetection.setEnabled(true);
                        scanAlwaysAvailable.setEnabled(true);
                        suspendOptimizations.setEnabled(true);
                        pref.setEnabled(true);
                        loggingPref.setEnabled(true);
                        fusionLogger.setEnabled(true);
                        fusionStatus.setEnabled(true);
                        fusionVersionScreen.setEnabled(true);
                        int band = mWifiManager.getFrequencyBand();
                        if(band != -1) {
                            initChannelSelectionPreference(band);
                        }
                    }
                    else if (mUserType == 1) {
                        loggingPref.setEnabled(true);
                        fusionLogger.setEnabled(true);
                        fusionStatus.setEnabled(true);
                        fusionVersionScreen.setEnabled(true);
                    }
                    // The poll restarts only on this transition; on a normal start onInitDone
                    // schedules it instead.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_INTERVAL_MILLIS);
                }
            }
            private void initCountryCodePreference() {
                // Shows the last line of the sysfs country_code file, or the not-acquired text
                // when it cannot be read.
                Preference countryCodePref = findPreference(KEY_COUNTRY_CODE);
                String countryCode = getFileContent("/sys/country_code/country_code");
                if (countryCodePref != null) {
                    countryCodePref.setSummary(countryCode);
                }
            }

            private String getFileContent(String file) {
                // Returns the file's last line; an empty file or any IOException, such as a
                // missing file, returns the not-acquired string. Example: a file holding US and a
                // newline returns US.
                String content = getString(R.string.wifi_advanced_country_code_not_acquired);
                File f = new File(file);
                try {
                    BufferedReader in = new BufferedReader(new FileReader(f));
                    String line;
                    while ((line = in.readLine()) != null) {
                        content = line;
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return content;
            }

            private void initRegionCodePreference() {
                // Loads the static regionCode only if the region preference exists; the summary
                // shows the code when recognised and 00000000 otherwise.
                Preference regionCodePref = findPreference(KEY_REGION_CODE);
                if (regionCodePref != null) {
                    regionCode = SystemProperties.get(PROPERTY_REGIONCODE);

                    if((regionCode != null) && (regionCode.isEmpty() != true) && isValidSKU())
                    {
                        regionCodePref.setSummary(regionCode);
                    }
                    else
                    {
                        regionCodePref.setSummary("00000000");

                    }
                }
            }

            private void updateSleepPolicySummary(Preference sleepPolicyPref, String value) {
                // Finds value in wifi_sleep_policy_values and shows the entry at the same index,
                // taken from the wifi-only array when the device has no mobile support. A null
                // value, an unknown value or an index past the summaries array clears the summary
                // and logs the value.
                if (value != null) {
                    String[] values = getResources().getStringArray(R.array.wifi_sleep_policy_values);
                    final int summaryArrayResId = Utils.isWifiOnly(getActivity())
                            ? R.array.wifi_sleep_policy_entries_wifi_only
                            : R.array.wifi_sleep_policy_entries;
                    String[] summaries = getResources().getStringArray(summaryArrayResId);
                    for (int i = 0; i < values.length; i++) {
                        if (value.equals(values[i])) {
                            if (i < summaries.length) {
                                sleepPolicyPref.setSummary(summaries[i]);
                                return;
                            }
                        }
                    }
                }

                sleepPolicyPref.setSummary("");
                Log.e(TAG, "Invalid sleep policy value: " + value);
            }

            private boolean isAppInstalled(String packageName)
            {
                // Linear scan of installed applications for an exact package name; returns false
                // when none matches or the list is empty.
                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                boolean apkPresent = false;
                List<ApplicationInfo> list = pm.getInstalledApplications(0);
                for(int i=0;i<list.size();i++)
                {
                    if(list.get(i).packageName.equals(packageName)){
                        apkPresent = true;
                        break;
                    }
                    else{
                        apkPresent = false;
                    }
                }
                return apkPresent;
            }

            @Override
            public boolean onPreferenceTreeClick(
                    PreferenceScreen screen, Preference preference) {
                // Dispatches clicks by key; handled keys return true so the framework's default
                // handling is skipped, and unknown keys go to the superclass.
                final String key = preference.getKey();
                Log.i(TAG, key);
                mINIRW = new WLANConfigINIRW();
                if (KEY_FUSION_ADVANCED_LOGGING.equals(key)) {
                    // Returns early while the logging dialog is showing, so repeated clicks do not
                    // stack dialogs.
                    if ((null != mAdvancedLoggingDialog) && mAdvancedLoggingDialog.isShowing()) {
                        return true;
                    }
                    // MultiChoice dialog to enable advanced logging and choose the log directory
                    final CharSequence[] items = new CharSequence[1];
                    items[0] = getResources().getString(R.string.fusion_enable_logging);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.fusion_advanced_logging));
                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    TextView dirTxtView = new TextView(getActivity());
                    dirTxtView.setText(getResources().getString(R.string.fusion_log_directory));
                    final EditText pathEditText = new EditText(getActivity());
                    // The edit box starts with the current relative path, or shows the default
                    // directory as a hint when none is known.
                    if(dirPath!=null)
                    {
                        pathEditText.setText(dirPath);
                    }
                    else
                    {
                        pathEditText.setHint(mDefaultFusionLogDirectory);
                    }
                    pathEditText.setSingleLine(true);
                    InputFilter[] maxCharacter = new InputFilter[1];
                    //limiting the character - maximum alloted for directory path - 128 characters
                    maxCharacter[0] = new InputFilter.LengthFilter(MAX_LOG_DIRECTORY_PATH_LENGTH);
                    pathEditText.setFilters(maxCharacter);
                    pathEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                            // Warns once the text is within three characters of the limit; at 125
                            // characters the toast says 3 more characters remaining.
                            if (pathEditText.getText().length() >= (MAX_LOG_DIRECTORY_PATH_LENGTH - 3)) {
                                Toast.makeText(getActivity(),
                                        (MAX_LOG_DIRECTORY_PATH_LENGTH - pathEditText
                                                .getText().length())
                                                + " more characters remaining..",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    layout.addView(dirTxtView);
                    layout.addView(pathEditText);
                    builder.setView(layout);

                    // The path can be edited only while logging is off; turning logging on takes
                    // the path as it stands at that moment.
                    pathEditText.setEnabled(!logpersistvalue[0]);

                    // logpersistvalue supplies the initial checked state and is updated by the
                    // dialog on each toggle; the listener also writes it explicitly.
                    builder.setMultiChoiceItems(items, logpersistvalue, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked)
                            {
                                // Builds logDirPath under storagePath, adding a slash only when
                                // the entry lacks one, and an internal path under the external
                                // storage directory. Example: storagePath /storage/sdcard1 and
                                // entry logs give /storage/sdcard1/logs, which contains
                                // defaultExternalStoragePath, so the command ends PRI:EXT.
                                dirPath = pathEditText.getText().toString();
                                Log.i(TAG, "dirPath =" +dirPath);
                                if((dirPath == null)||(dirPath.trim().length() <=0)){
                                    dirPath = mDefaultFusionLogDirectory;
                                }
                                if(!dirPath.startsWith("/")){
                                    logDirPath = storagePath + "/"	+ dirPath;
                                }
                                else{
                                    logDirPath = storagePath + dirPath;
                                }
                                internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                if((!internalPath.endsWith("/")) && (!dirPath.startsWith("/"))){
                                    internalPath = internalPath+"/";
                                }
                                Log.i(TAG, "internalPath =" +internalPath);

                                if((logDirPath!=null) && (logDirPath.contains(defaultExternalStoragePath))){
                                    finalPath = "EXT:"+logDirPath+" INT:"+internalPath+dirPath+" PRI:"+"EXT";
                                }else{
                                    finalPath = "EXT:"+logDirPath+" INT:"+internalPath+dirPath +" PRI:"+"INT";
                                }
                                Log.i(TAG, "finalPath =" +finalPath);
                                // The choice dialog closes first, then a non-cancelable yes/no
                                // dialog asks whether to delete existing log files; the summary is
                                // updated before the user answers.
                                dialog.dismiss();
                                enableLogging = true;
                                logpersistvalue[0] = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        getActivity());
                                builder.setCancelable(false);
                                builder.setMessage(
                                        getString(R.string.fusion_log_file_deletion))
                                        .setPositiveButton(getString(R.string.fusion_dialog_yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        try
                                                        {
                                                            // Yes starts logging with DELETE and No with APPEND;
                                                            // both persist AdvancedLogging as 1, so
                                                            // initPreferences restarts logging later if the
                                                            // service has stopped.
                                                            mFusionManager.setFusionLoggingFromUI("FUSION_START_LOGGING DELETE",finalPath);
                                                            // AdvancedLogging = 1 per persistence
                                                            mWifiManager.fusionPersistenceSet("AdvancedLogging","1");
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(getString(R.string.fusion_dialog_no),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        try
                                                        {
                                                            mFusionManager.setFusionLoggingFromUI("FUSION_START_LOGGING APPEND",finalPath);
                                                            mWifiManager.fusionPersistenceSet("AdvancedLogging","1");
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                mAdvancedLoggingDialog = builder.create();
                                mAdvancedLoggingDialog.show();
                                loggingPref.setSummary(getResources().getString(R.string.fusion_logging_summary) + ":" + logDirPath);
                            }
                            else
                            {
                                // Unchecking stops logging at once with the last built finalPath
                                // and persists 0.
                                dialog.dismiss();
                                enableLogging = false;
                                logpersistvalue[0] = false;
                                try {
                                    mFusionManager.setFusionLoggingFromUI("FUSION_STOP_LOGGING",finalPath);
                                    mWifiManager.fusionPersistenceSet("AdvancedLogging","0");
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Keeping the shown dialog lets the check at the top refuse a second one while
                    // it is open.
                    mAdvancedLoggingDialog = builder.show();
                }
                else if (KEY_FUSION_LOGGER.equals(key)) {
                    // Launches the logger app's FusionLogger activity in a new task only when its
                    // package is installed; otherwise the click is consumed with no visible
                    // effect.
                    String packageName = "com.symbol.fusionlogger";
                    if (isAppInstalled(packageName) )
                    {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.symbol.fusionlogger","com.symbol.fusionlogger.FusionLogger"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                else if (KEY_FUSION_STATUS.equals(key)) {
                    // Same as the logger entry, but opens the LoggerWifiStatus activity.
                    String packageName = "com.symbol.fusionlogger";
                    if (isAppInstalled(packageName) )
                    {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.symbol.fusionlogger","com.symbol.fusionlogger.LoggerWifiStatus"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                else if ("Fusion Settings".equals(key)) {
                    // Hidden shortcut: ten taps on this version row, each within three seconds of
                    // the previous one, open the ping utility. The gap measured on one tap is
                    // checked only on the next tap, which then resets counter to 0 and is not
                    // counted, so a broken sequence needs one extra tap to restart.
                    Log.d(TAG, "Fusion Settings : "+counter+"Time lapse is: "+timeLapse);
                    if (timeLapse >= 3000)
                    {
                        counter = 0;
                        timeLapse = 0;
                        lastClickedTime = 0;
                        return true;
                    }

                    if (counter == 1)
                    {
                        lastClickedTime = System.currentTimeMillis();
                    }
                    else if (counter > 1)
                    {
                        timeLapse = System.currentTimeMillis() - lastClickedTime;
                        lastClickedTime = System.currentTimeMillis();
                    }

                    // On the tenth counted tap the state resets before launch, and the counter++
                    // below leaves counter at 1, ready for a new sequence.
                    if (counter == 10)
                    {
                        Log.d(TAG, "Counter is: "+counter);
                        counter = 0;
                        timeLapse = 0;
                        lastClickedTime = 0;
                        String packageName = "com.symbol.pingutility";
                        if (isAppInstalled(packageName)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.symbol.pingutility","com.symbol.pingutility.PingUtility"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    counter++;
                }

                else if(KEY_FUSION_PING.equals(key)) {
                    String packageName = "com.symbol.pingutility";
                    if (isAppInstalled(packageName)) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.symbol.pingutility","com.symbol.pingutility.PingUtility"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                }
                else if (KEY_NOTIFY_OPEN_NETWORKS.equals(key)) {
                    // The CheckBoxPreference has already toggled itself when this runs, so its
                    // checked state is the new value to store; the other three checkbox keys below
                    // work the same way.
                    Settings.Global.putInt(getActivity().getBaseContext().getContentResolver(),
                            Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON,
                            ((CheckBoxPreference) preference).isChecked() ? 1 : 0);
                } else if (KEY_POOR_NETWORK_DETECTION.equals(key)) {
                    Settings.Global.putInt(getActivity().getBaseContext().getContentResolver(),
                            Settings.Global.WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED,
                            ((CheckBoxPreference) preference).isChecked() ? 1 : 0);
                } else if (KEY_SUSPEND_OPTIMIZATIONS.equals(key)) {
                    Settings.Global.putInt(getActivity().getBaseContext().getContentResolver(),
                            Settings.Global.WIFI_SUSPEND_OPTIMIZATIONS_ENABLED,
                            ((CheckBoxPreference) preference).isChecked() ? 1 : 0);
                } else if (KEY_SCAN_ALWAYS_AVAILABLE.equals(key)) {
                    Settings.Global.putInt(getActivity().getBaseContext().getContentResolver(),
                            Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE,
                            ((CheckBoxPreference) preference).isChecked() ? 1 : 0);
                } else if (KEY_MAC_ADDRESS.equals(key)) {
                    // Hidden sequence on the MAC address row: on the tenth tap with gaps under
                    // three seconds, enterprise/usr/fccregtest.ini is read, and if the text after
                    // the last '=' of its signature value equals the signature constant,
                    // EXTENDED_FCC 1 is sent and the file deleted on success.
                    mINIRW = new WLANConfigINIRW();



                    if (extendedfcc_timeLapse >= 3000)
                    {
                        extendedfcc_counter = 0;
                        extendedfcc_timeLapse = 0;
                        extendedfcc_lastClickedTime = 0;
                    }


                    if (extendedfcc_counter == 0)
                    {
                        extendedfcc_lastClickedTime = System.currentTimeMillis();
                    }
                    else if (extendedfcc_counter >= 1)
                    {
                        extendedfcc_timeLapse = (System.currentTimeMillis()-extendedfcc_lastClickedTime);
                        extendedfcc_lastClickedTime = System.currentTimeMillis();
                    }

                    if (extendedfcc_counter == 9)
                    {

                        // The path is relative, so File resolves it against the process's working
                        // directory.
                        File file=new File("enterprise/usr/fccregtest.ini");
                        if (file.exists())
                        {

                            String string_file = "enterprise/usr/fccregtest.ini";
                            boolean status = false;

                            String isAvailable = mINIRW.getINIValue(string_file, "signature");

                            if (signature.equals(isAvailable.substring(isAvailable.lastIndexOf((int)'=')+1)))
                            {

                                status = mWifiManager.fusionBooleanCommand("EXTENDED_FCC 1");

                                if (status) {
                                    Log.d("TAG", "EXTENDED_FCC Passed "+status);


                                    Toast.makeText(getActivity().getBaseContext(),"FCCRegTest Enabled!!!",Toast.LENGTH_SHORT).show();

                                    file.delete();
                                } else {
                                    Log.d("TAG", "EXTENDED_FCC Failed "+status);
                                }



                            }


                        }
                        // Forcing the lapse to 4000 makes the next tap reset the sequence whether
                        // or not the check ran.
                        extendedfcc_timeLapse =4000;
                    }

                    extendedfcc_counter++;
                } else if (KEY_FUSION_COUNTRY_SELECTION.equals(key)) {

                    // A ListPreference opens its list dialog when clicked, before this handler
                    // runs, so this warning appears on top of it. Yes closes only the warning,
                    // leaving the list open; No or Back also call onActivityDestroy, which
                    // dismisses the list dialog.
                    if ((null != mCountrySelectionDialog) && mCountrySelectionDialog.isShowing()) {
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.fusion_warning);
                    builder.setMessage(R.string.fusion_country_selection_warning);
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {

                            boolean result = false;
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                countrySelectionPref.onActivityDestroy();
                                result = true;
                            }
                            return result;
                        }

                    });

                    builder.setPositiveButton(R.string.fusion_dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    builder.setNegativeButton(R.string.fusion_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // User clicked Cancel button
                            dialog.dismiss();
                            countrySelectionPref.onActivityDestroy();
                        }
                    });

                    mCountrySelectionDialog = builder.create();
                    // Touching outside cannot close the warning, so the user must choose Yes, No
                    // or Back.
                    mCountrySelectionDialog.setCanceledOnTouchOutside(false);
                    mCountrySelectionDialog.show();

                } else if (KEY_FUSION_2_4_CHANNEL_SELECTION.equals(key) || KEY_FUSION_5_CHANNEL_SELECTION.equals(key))
                {
                    // Same guard as the logging dialog, shared by both channel preferences.
                    if ((null != mWifiFrequencyBandDialog) && mWifiFrequencyBandDialog.isShowing()) {
                        return true;
                    }
                    showChannelSelectionDialog(key);
                } else {
                    return super.onPreferenceTreeClick(screen, preference);
                }

                return true;
            }

            private void showChannelSelectionDialog(final String key)
            {
                // Re-reads the band's masks so options, selections and chmask describe the current
                // state, then shows a multi-choice list whose toggles write into selections. OK
                // turns the selections back into a mask; Cancel discards them.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                try
                {

                    if(key.equals(KEY_FUSION_2_4_CHANNEL_SELECTION) )
                    {
                        mUI2GHzinReadMode();
                        builder.setTitle(getActivity().getString(R.string.fusion_2_4_channel_selection_title));
                        builder.setMultiChoiceItems(options2G , selections, new DialogInterface.OnMultiChoiceClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked)
                            {
                                selections[which] = isChecked;
                            }
                        });
                    }
                    else if (key.equals(KEY_FUSION_5_CHANNEL_SELECTION ))
                    {
                        mUI5GHzinReadMode();
                        builder.setTitle(getActivity().getString(R.string.fusion_5_channel_selection_title));
                        builder.setMultiChoiceItems(options , selections, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                                selections[whichButton] = isChecked;
                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                builder.setPositiveButton(R.string.fusion_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // mChmask walks one bit per channel position; chmaskToSet collects the
                        // bits of checked channels.
                        int mChmask = 0x00000001;
                        int chmaskToSet=0x00000000;
                        int k =0;

                        if(key.equals(KEY_FUSION_2_4_CHANNEL_SELECTION))
                        {
                            // The following code block is to enable channels requested by the user.
                            for (int i = 0; i < selections.length && k < FUSION_2_4_CHANNEL_TOTAL; k++) {
                                if((chmask & mChmask) == 0){
                                    mChmask = mChmask<<1;
                                    continue;
                                }
                                if (selections[i]) {
                                    chmaskToSet = (chmaskToSet | mChmask);
                                }
                                mChmask = mChmask<<1;
                                i = i+1;
                            }

                            Log.i(TAG, "Channel mask to set: " +Integer.toString(chmaskToSet));
                            // An empty selection is refused with a toast and nothing is sent to
                            // the service.
                            if(chmaskToSet == 0) {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.fusion_channel_selection, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // On failure a toast is shown, but the masks are re-read either
                                // way, so the summary shows the channels actually in effect.
                                boolean state = mFusionManager.setWifiBandChannels(FusionManager.WifiSpectrumBand._2_4_GHZ, chmaskToSet);
                                if (state ==  false) {
                                    Toast.makeText(getActivity(), R.string.fusion_setting_chmask_error, Toast.LENGTH_SHORT).show();
                                }
                                mUI2GHzinReadMode();
                            }

                        }
                        else if(key.equals(KEY_FUSION_5_CHANNEL_SELECTION))
                        {
                            // The following code block is to enable channels requested by the user.
                            for (int i = 0; i < selections.length && k < FUSION_5_CHANNEL_TOTAL; k++) {
                                if((chmask & mChmask) == 0){
                                    mChmask = mChmask<<1;
                                    continue;
                                }
                                if (selections[i]) {
                                    chmaskToSet = (chmaskToSet | mChmask);
                                }
                                mChmask = mChmask<<1;
                                i = i+1;
                            }

                            Log.i(TAG, "Channel mask to set: " +Integer.toString(chmaskToSet));
                            if(chmaskToSet == 0) {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.fusion_channel_selection, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                boolean state = mFusionManager.setWifiBandChannels(FusionManager.WifiSpectrumBand._5_GHZ, chmaskToSet);
                                if (state ==  false) {
                                    Toast.makeText(getActivity(), R.string.fusion_setting_chmask_error, Toast.LENGTH_SHORT).show();
                                }
                                mUI5GHzinReadMode();
                            }

                        }

                    }
                });
                builder.setNegativeButton(R.string.fusion_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        dialog.cancel();
                    }
                });
                mWifiFrequencyBandDialog = builder.show();

            }
            private void mUI5GHzinReadMode()
            {
                StringBuilder enabledchannels5GHz;
                String Enabled5GChannels;
                enabledchannels5GHz = new StringBuilder();
                chmask = mFusionManager.getWifiBandChannels(FusionManager.WifiSpectrumBand._5_GHZ, FusionManager.WifiChannelType.ALL);
                int mChmask5G = 1;
                List<CharSequence> list1 = new ArrayList<CharSequence>();
                for (int i=1;i<=FUSION_5_CHANNEL_TOTAL;i++)
                {
                    if((chmask & mChmask5G) != 0)
                    {
                        list1.add(channel_5_Array.get(i));
                    }
                    mChmask5G = mChmask5G <<1;
                }

                options = list1.toArray(new CharSequence[list1.size()]);
                chmaskEnabled = mFusionManager.getWifiBandChannels(FusionManager.WifiSpectrumBand._5_GHZ, FusionManager.WifiChannelType.Enabled);
                Log.i(TAG,"Retrieved Enabled channel mask 5 GHZ = "+ Integer.toString(chmaskEnabled));
                selections = new boolean[options.length];
                mChmask5G = 1;
                enabledchannels5GHz.append(getString(R.string.fusion_channel_appendsummary));
                enabledchannels5GHz.append(" [ ");
                int ENABLE5G_COUNT = 0;
                // i indexes options and advances only on bits present in the ALL mask; k walks
                // every bit position.
                for(int i=0,k=0;i<options.length && k < FUSION_5_CHANNEL_TOTAL; k++)
                {
                    if((chmask & mChmask5G) == 0){
                        mChmask5G = mChmask5G<<1;
                        continue;
                    }

                    if((chmaskEnabled & mChmask5G) != 0)
                    {
                        mChmask5G = mChmask5G<<1;
                        selections[i] = true;
                        if (ENABLE5G_COUNT !=0) {
                            enabledchannels5GHz.append(" , ");
                        }
                        CharSequence channels5G = options[i];
                        // Characters 3 to 5 of a label are the channel number padded to three:
                        // Ch.36 (5180 MHz) gives 36 followed by a space, Ch.100 gives 100. The
                        // padding is why setting5GSummary matches two spaces after two-digit
                        // channels.
                        String m = channels5G.subSequence(3, 6).toString();
                        enabledchannels5GHz.append(m);
                        ENABLE5G_COUNT = ENABLE5G_COUNT+1;

                    }
                    else {
                        selections[i] = false;
                        mChmask5G = mChmask5G<<1;

                    }
                    i = i+1;
                }
                enabledchannels5GHz.append(" ]");
                Enabled5GChannels = setting5GSummary(enabledchannels5GHz.toString());
                // An empty ALL mask disables the preference; no enabled channel leaves the text
                // ending in an empty bracket, which endsWith("[  ]") detects, and the selection
                // prompt is shown instead.
                if(chmask == 0) {
                    fusion5ChannelPreference.setSummary(getString(R.string.fusion_5_band_disabled));
                    fusion5ChannelPreference.setEnabled(false);
                }
                else if ((Enabled5GChannels != null) && ( Enabled5GChannels.endsWith("[  ]") || options.length == 0) ){
                    fusion5ChannelPreference.setSummary(getString(R.string.fusion_channel_selection_summary));
                }
                else if (Enabled5GChannels != null) {
                    fusion5ChannelPreference.setSummary(Enabled5GChannels);
                    fusion5ChannelPreference.setEnabled(true);
                }

            }
            private String setting5GSummary(String channels)
            {
                String Enabledchannels = "";
                Enabledchannels = channels.replace("36  , 40  , 44  , 48", "(36-48)");
                Enabledchannels = Enabledchannels.replace("52  , 56  , 60  , 64", "(52-64)");
                Enabledchannels = Enabledchannels.replace("100 , 104 , 108 , 112 , 116 , 120 , 124 , 128 , 132 , 136 , 140", "(100-140)");
                Enabledchannels = Enabledchannels.replace("149 , 153 , 157 , 161 , 165", "(149-165)");
                return Enabledchannels;

            }

            private void mUI2GHzinReadMode()
            {

                String enabledchannels2GHz = null;
                chmask = mFusionManager.getWifiBandChannels(FusionManager.WifiSpectrumBand._2_4_GHZ, FusionManager.WifiChannelType.ALL);
                int mChmask2G = 1;
                List<CharSequence> list = new ArrayList<CharSequence>();
                for (int i=1;i<=FUSION_2_4_CHANNEL_TOTAL;i++)
                {
                    if((chmask & mChmask2G ) != 0)
                        list.add(channel_2_4_Array.get(i));
                    mChmask2G = mChmask2G <<1;
                }
                options2G = list.toArray(new CharSequence[list.size()]);
                chmaskEnabled = mFusionManager.getWifiBandChannels(FusionManager.WifiSpectrumBand._2_4_GHZ, FusionManager.WifiChannelType.Enabled);
                Log.i(TAG,"Retrieved Enabled channel mask = "+ Integer.toString(chmaskEnabled));
                selections = new boolean[options2G.length];
                mChmask2G = 1;
                int ENABLE2G_COUNT = 0;
                // Example: ALL mask 0x7FF lists Ch.1 to Ch.11 as options, and Enabled mask 0x3F
                // marks the first six as selected, so ENABLE2G_COUNT is 6.
                for(int i=0,k=0;i<options2G.length && k < FUSION_2_4_CHANNEL_TOTAL;k++)
                {
                    if((chmask & mChmask2G) == 0){
                        mChmask2G = mChmask2G<<1;
                        continue;
                    }

                    if((chmaskEnabled & mChmask2G) != 0)
                    {
                        mChmask2G = mChmask2G<<1;
                        selections[i] = true;
                        ENABLE2G_COUNT = ENABLE2G_COUNT+1;
                    }
                    else {
                        selections[i] = false;
                        mChmask2G = mChmask2G<<1;
                    }
                    i = i+1;
                }
                // summary2G needs at least one selected channel, so it is called only when the
                // count is nonzero.
                if (ENABLE2G_COUNT !=0){
                    enabledchannels2GHz = summary2G(selections, options2G,ENABLE2G_COUNT);
                }
                // No channels at all and no enabled channels both show the selection prompt;
                // otherwise the summary is the prefix, an opening bracket and the folded list,
                // which supplies the closing bracket.
                if(options2G.length == 0) {
                    fusion24ChannelPreference.setSummary(getString(R.string.fusion_channel_selection_summary));
                }
                else if(enabledchannels2GHz != null){
                    fusion24ChannelPreference.setSummary(getString(R.string.fusion_channel_appendsummary) +" [ "+enabledchannels2GHz);
                }
                else if(ENABLE2G_COUNT == 0)  {
                    fusion24ChannelPreference.setSummary(getString(R.string.fusion_channel_selection_summary));

                }
            }

            private String summary2G(boolean[] checked, CharSequence[] channels, int ENABLE2G_COUNT)
            {
                int j=0;
                String menablechannels = "";
                int chnext, chprev;
                int channels2G[] = new int[ENABLE2G_COUNT];
                for (int i = 0; i<channels.length; i++)
                {
                    if (checked[i])
                    {
                        // Stores the position in options2G plus one, which equals the channel
                        // number when the ALL mask starts at channel 1 with no gaps.
                        channels2G[j]=i+1;
                        j++;
                    }
                }
                chprev = channels2G[0];
                boolean isContinuous = false;
                String strTemp=Integer.toString(chprev);

                // consecutive channels are folded into "(first-last)" ranges
                for(int i=0; i<channels2G.length; i++)
                {
                    chnext = channels2G[i];

                    // A number that is neither equal to nor one above the previous one closes the
                    // current run: a run of two or more is written as (first-last), a single
                    // channel as itself.
                    if(!(chnext==chprev || chnext == chprev+1))
                    {
                        if(menablechannels.length() >0)
                            menablechannels = menablechannels+(" , ");

                        if(isContinuous){
                            strTemp+="-"+Integer.toString(chprev);
                            menablechannels +="("+strTemp+")" ;
                        }
                        else {
                            menablechannels +=strTemp;
                        }

                        isContinuous = false;
                        strTemp= Integer.toString(chnext);
                        chprev = chnext;
                    }
                    else {
                        // The first element always equals chprev, so i > 0 keeps a lone first
                        // channel from being treated as a run.
                        if( i > 0)
                            isContinuous = true;
                        chprev = chnext;
                    }
                }
                // append the last open run
                if(!menablechannels.endsWith(Integer.toString(chprev))) {
                    // The endsWith test skips the final append when the last run was already
                    // written; a final item is joined with a bare comma, unlike the spaced
                    // separator used inside the loop.
                    if(menablechannels.length() >0)
                        menablechannels = menablechannels+(",");

                    if(isContinuous){
                        menablechannels +="("+strTemp+"-"+chprev+")";
                    }
                    else {
                        menablechannels +=strTemp;
                    }
                }
                menablechannels+=(" ] ");
                return menablechannels ;
            }

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key =preference.getKey();

                if (KEY_FREQUENCY_BAND.equals(key)) {
                    try {
                        // The chosen band is applied, then channel preferences are redone for it
                        // at once rather than waiting for the next poll.
                        int selectedBand = Integer.parseInt((String) newValue);
                        mFusionManager.setFrequencyBand(selectedBand);
                        initChannelSelectionPreference(selectedBand);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), R.string.wifi_setting_frequency_band_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                if (KEY_FUSION_COUNTRY_SELECTION.equals(key)) {
                    try {
                        // setCountry is called only when the value differs from mLastCountryCode;
                        // on success the stored value, selected entry, summary and channel
                        // preferences are updated, since the country can change the available
                        // channels.
                        if ((mLastCountryCode == null) || (!newValue.toString().equals(mLastCountryCode)) ) {
                            boolean status = mFusionManager.setCountry((String) newValue);
                            if (status) {
                                mLastCountryCode = (String) newValue;
                            }
                            else {
                                Log.e(TAG,"Set country failed for country: " +newValue);
                                return false;
                            }
                            if (countrySelectionPref != null){
                                CharSequence displayText;
                                CharSequence [] entries = countrySelectionPref.getEntries();
                                displayText = entries[countrySelectionPref.findIndexOfValue((String)newValue)];
                                countrySelectionPref.setValueIndex(countrySelectionPref.findIndexOfValue((String)newValue));
                                countrySelectionPref.setSummary(displayText);
                                int band = mWifiManager.getFrequencyBand();
                                if(band != -1) {
                                    initChannelSelectionPreference(band);
                                }

                            }
                        }
                    }
                    catch (RemoteException e) {
                        Toast.makeText(getActivity(), R.string.fusion_country_selection_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return false;
                    }

                }
                if (KEY_SLEEP_POLICY.equals(key)) {
                    try {
                        String stringValue = (String) newValue;
                        // Stores the chosen sleep policy in Settings.Global and shows its matching
                        // summary.
                        Settings.Global.putInt(getActivity().getBaseContext().getContentResolver(),Settings.Global.WIFI_SLEEP_POLICY,
                        Integer.parseInt(stringValue));
                        updateSleepPolicySummary(preference, stringValue);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), R.string.wifi_setting_sleep_policy_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                return true;
            }


            private void refreshWifiInfo() {
                // Shows the MAC address from the current connection info, or the unavailable text
                // when there is no info or the address is empty.
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                Preference wifiMacAddressPref = findPreference(KEY_MAC_ADDRESS);
                String macAddress = wifiInfo == null ? null : wifiInfo.getMacAddress();
                wifiMacAddressPref.setSummary(!TextUtils.isEmpty(macAddress) ? macAddress
                        : getActivity().getString(R.string.status_unavailable));
            }

            private static class Utils {
                /**
                 * A device counts as Wi-Fi only when the connectivity service reports that mobile
                 * networks are not supported; this decides the poor network detection and sleep
                 * policy entries.
                 */
                public static boolean isWifiOnly(Context context) {
                    ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    return !cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
                }

            }


        }

    }
