package com.symbol.fusionservice;

import com.symbol.fusionservice.Country;

// The contract with the device's Fusion service, one method for each call that FusionManager makes.
interface IFusionService {
    Map getAllComponentVersions();
    String getComponentVersion(String componentName);
    String getFirmwareVersion();

    boolean is80211dEnabled();
    boolean set80211dEnabled(boolean enable);
    boolean is80211dStrictModeEnabled();
    boolean set80211dStrictModeEnabled(boolean enable);
    boolean isPreauthEnabled();
    boolean setPreauthEnabled(boolean enable);
    boolean isAutotimeEnabled();
    boolean setAutotimeEnabled(boolean enable);

    boolean setFusionLogging(boolean enable, String parameters);
    boolean setFusionLoggingFromManager(String command, String path);
    String getFusionLogDirPathService();
    boolean getFusionAdvancedLogging();
    boolean deleteLogFile();

    boolean setUserType(int value);
    int getUserType();

    boolean setCountry(String country);
    String getCountry();
    String getDriverCountry();
    Country[] get_country_list();
    List<String> getAllCountries();
    int getSupportedBandForCountry(String country);
    boolean enableWanCountry(boolean enable);
    String getWANCountryStatus();

    boolean setChannelList(String band, int channelMask);
    int getChannelList(String band, int type);
    int[] getChannelListAPI(boolean is2_4GHz, String country);
    void setFrequencyBand(int band);
    boolean setBandPreference(int type);
    int getBandPreference();

    boolean setProfileRoamingEnabled(boolean enable);
    boolean isProfileRoamingEnabled();
    boolean setHFSREnabled(boolean enable);
    boolean isHFSREnabled();
    boolean setCCKMEnabled(boolean enable);
    boolean isCCKMEnabled();
    boolean setFTEnabled(boolean enable);
    boolean isFTEnabled();
    boolean setFTRICEnabled(boolean enable);
    boolean isFTRICEnabled();
    boolean setOKCEnabled(boolean enable);
    boolean isOKCEnabled();
    boolean setPMKIDEnabled(boolean enable);
    boolean isPMKIDEnabled();
    boolean setFIPSEnabled(boolean on);
    boolean isFIPSEnabled();
    boolean set80211kEnabled(boolean on);
    boolean is80211kEnabled();
    boolean setSubNetRoam(boolean enable);
    boolean isSubNetRoamEnabled();

    boolean setPowerSaveMode(int psMode);
    int getPowerSaveMode();
    boolean setPowerSaveType(int type);
    int getPowerSaveType();
    boolean setAPChannel(int channel);
    int getAPChannel();
    boolean setAPTXPower(int power);
    int getAPTXPower();

    String getPreSharedKey(String ssid);
    String getProfilePassword(String ssid);
    String[] getWepKeys(String ssid);
}
