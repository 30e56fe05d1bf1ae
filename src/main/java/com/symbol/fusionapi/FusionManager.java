package com.symbol.fusionapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.fusionservice.Country;
import com.symbol.fusionservice.IFusionService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

public class FusionManager {

	public final String mSDCardPath = "/storage/sdcard1"; // Path to keep logs on SD card.

	public interface FusionListener {

		/**
		 * Callback method which is fired when the service is bound.
		 */
		public void onInitDone();
	}

	/**
	 * Enum which captures whether 2.4GHz or 5GHz Frequency Band
	 */
	public enum WifiSpectrumBand {
		_2_4_GHZ, _5_GHZ;
	}

	public enum WifiChannelType {
        ALL,
        Enabled;
    }
	
	private static FusionManager mFusionManager = null;

	private final String TAG = this.getClass().getSimpleName();
	protected IFusionService service;
	private Context context;
	private FusionListener mOnInitListener;
	private boolean bound;
	private boolean boundWithoutCallback;
	private final String ACCESS_PERMISSION = "com.symbol.permission.FUSION_ACCESS";
	private final String ACCESS_PERMISSION_ERROR = "Not allowed to access fusion configuration";
	private static int preDetKey = 0;

	/**
	 * Initializes statics
	 * call variable is passed to distinguish the caller of the parameterized constructor
	 */
	private static int call = 0;
	
	/*
	 * Constructor to initialize FusionManager
	 */
	public FusionManager(Context context) {
		this.context = context;
		initWithoutCallback();
	}
	
	/*
	 * Parameterized Constructor to initialize FusionManager
	 * the paramerter call has values 0 and 1 indicating whether the 
	 * caller of this parameterized constructor is UI or non_UI
	 * and it distinguishes the ui and non_Ui objects of FusionManager with same context
	 */
	public FusionManager(Context context , int call) {
		this.context = context;
		this.call = call;
		if (call == 1){
			initWithoutCallback();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Return single instance of class to the caller.
	 * 
	 * @param context
	 *            For Application Context.
	 * @return this/mFusionManager Single Instance of FusionManager Class
	 */
	public synchronized static FusionManager getInstance(Context context) {
		if (mFusionManager == null) {
			mFusionManager = new FusionManager(context);
		}
		return mFusionManager;
	}

	/**
	 * Initializes Callback listener object.
	 * 
	 * @param listener
	 *            FusionListener Object.
	 */
	public void init(FusionListener listener) {
		this.mOnInitListener = listener;
		bindFusionService();
	}

	/**
	 * Binds to the fusion service without a callback.
	 * 
	 */
	public synchronized void initWithoutCallback() {
		bindFusionServiceWithoutCallback();

	}

	/**
	 * Closes Callback listener object.
	 */
	public void deinit() {

		unbindFusionService();
	}
	
	public synchronized void deinitWithoutCallback(){
		unbindFusionServiceWithoutCallBack();
		
	}

	/**
	 * Map of all component name and versions. Methodcall on Fusion for
	 * retrieving all component firmware versions.
	 * 
	 * @return firmwareVersionMap - Map of Component firmware versions. 
	 * Such as WLAN,BTAMP,BTP
	 */
	public HashMap<String, String> getAllComponentVersions()
			throws RemoteException {
		return (HashMap<String, String>) service.getAllComponentVersions();
	}

	/**
	 
	 * Method call on Fusion for retrieving firmware Version of given
	 * component.
	 * @param componentName
	 *            - For which component firmware version. 
	 * Such as WLAN,BTAMP,BTP
	 * 
	 * @return firmwareVersion - components firmware Version of given string.
	 *         return null if service not bind or not able to retrieve firmware
	 *         Versions.
	 */
	public String getComponentVersion(String componentName)
			throws RemoteException {
		String firmwareVersion = null;
		try {
			firmwareVersion = service.getComponentVersion(componentName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firmwareVersion;
	}

	/**
	 * Returns true if 802.11d is enabled
	 * 
	 * @return true if 802.11d is enabled otherwise false
	 */
	public boolean is80211dEnabled() throws RemoteException {
		boolean status = false;
		try {
			status = service.is80211dEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * get the status of pre_auth
	 * get the status of pre authetication
	 * @return status on enable (true - enabled/false - disabled)
	 *         
	 */
	public boolean isPreauthEnabled()throws RemoteException{
		boolean preauthStatus = false;
		try {
			preauthStatus = service.isPreauthEnabled();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return preauthStatus;
	}

	/**
	 * Service Method for Get AutoTime Status if Enabled/Disabled
	 * 
	 * @return status of AutoTime(enable/disable)
	 *         return false if service not bind or not able to retrieve the
	 *         status.
	 */
	public boolean isAutotimeEnabled() throws RemoteException {
		boolean autoTimeStatus = false;
		try {
			autoTimeStatus = service.isAutotimeEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return autoTimeStatus;
	}

	/**
	 * Returns true if 802.11d is in strict mode
	 * 
	 * @return true if 802.11d is in strict mode Otherwise false
	 */
	public boolean is80211dStrictModeEnabled() throws RemoteException {
		boolean status = false;
		try {
			status = service.is80211dStrictModeEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Sets the status of 802.11d
	 * 
	 * @param enable
	 *            true : Enables the 802.11d mode; false : disables the 802.11d
	 *            mode
	 * 
	 * @return true : on success; false otherwise
	 */
	public boolean set80211dEnabled(boolean enable) throws RemoteException {
		boolean status = false;
		try {
			status = service.set80211dEnabled(enable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Sets the 802.11d to strict mode
	 * 
	 * @param enable
	 *            true : Enables the 802.11d strict mode; false : disables the
	 *            802.11d strict mode
	 * 
	 * @return true : on success; false otherwise.
	 * 
	 */
	public boolean set80211dStrictModeEnabled(boolean enable)
			throws RemoteException {
		boolean status = false;
		try {
			status = service.set80211dStrictModeEnabled(enable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

		/**
		 * set the status of pre_auth on/off
		 * @boolean preauthStatus (true - enable/false - disable)
		 * @return true : on success; false otherwise
		 * 
		 */
		public boolean setPreauthEnabled(boolean preauthStatus) throws RemoteException{
		
			boolean preauthSetStatus = false;
			try {
				
				preauthSetStatus = service.setPreauthEnabled(preauthStatus);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return preauthSetStatus;
		}
		
		
		/**
		 * Service Method for setting AutoTime to Enabled/Disabled
		 * 
		 * @param autotimeStatus
		 *            First Param: true to Enable and false to disable
		 * @return true : on success; false otherwise Return false
		 *         if service or enabling failed. Return true if service successfully
		 *         enabled the autotime mode
		 */
		public boolean setAutotimeEnabled(boolean autotimeStatus) throws RemoteException {
			boolean autoTimeStatus = false;
			try {
				autoTimeStatus = service.setAutotimeEnabled(autotimeStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return autoTimeStatus;
		}
		
	// Builds the Combilog parameters ('EXT', 'INT' and 'PRI') based on the
	// external storage directory path.
	private String constructCombilogIniParameters(String fusionExternalDirPath){
		String fusionDefaultLogDirName = "/fusionlogs/";
		String parameters = null;
		if(null != fusionExternalDirPath && fusionExternalDirPath.startsWith(mSDCardPath)){
			parameters = "EXT:" + fusionExternalDirPath + fusionDefaultLogDirName + " INT:"
					+ Environment.getExternalStorageDirectory().getAbsolutePath() + fusionDefaultLogDirName + " PRI:EXT";
		}else{
			parameters = "EXT:" + mSDCardPath + fusionDefaultLogDirName + " INT:" 
					+ fusionExternalDirPath + fusionDefaultLogDirName + " PRI:INT";
		}
		Log.i(TAG, "CombilogIniParameters = " + parameters);
		return parameters;
	}
	
	// Passes the 're-directed' external storage path to the Fusion.
	// this method just re-directs to the fusion service 'setFusionLogging' method.
	public boolean setFusionAdvancedLogging(boolean enable) throws RemoteException {
		String externalStorageDirPath = getExternalStoragePath();
		String combiLogParam = constructCombilogIniParameters(externalStorageDirPath);
		boolean status = false;
		try {
			status = service.setFusionLogging(enable, combiLogParam);

			/**
			 * Enabling Fusion service logging
			 */
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}
	//this function is intended to be used by the UI in order to set fusion logging.
	//enableLogs : command passed to the fusion service.
	//fusionExternalDirPath : path on external memory where files will be stored if file logging is enabled.
	public boolean setFusionLoggingFromUI(String enableLogs, String fusionExternalDirPath) throws RemoteException{
		boolean status = false; 
		
		try {
			status = service.setFusionLoggingFromManager(enableLogs, fusionExternalDirPath);
		}
		catch(RemoteException e){
			e.printStackTrace();
		}
		
		return status;
	}

	public String getFusionLogDirPath() {
		String fusionLogDirName = null;
		try {
			fusionLogDirName = service.getFusionLogDirPathService();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return fusionLogDirName;
	}

	/**
	 * Method call Fusion Service to get Advanced Logging Setting
	 * 
	 * @return true : When Advanced Logging Setting is enable false : When
	 *         Advanced Logging Setting is disable.
	 * @throws RemoteException
	 */

	public boolean getFusionAdvancedLogging() throws RemoteException {
		boolean status = false;
		try {
			status = service.getFusionAdvancedLogging();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return status;
	}
	
	
	/**
 	 * set user type 
 	 * @param value user type
	 * @return true : on success; false otherwise.
	 * 
	 */
	
	public boolean setUserType(int value)
	{
		boolean status = true;
		try {
			status = service.setUserType(value);
		} catch (RemoteException e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}
	
	public int getUserType()
	{
		int userType = -1;
		try {
			userType = service.getUserType();
		}catch(RemoteException e){
			e.printStackTrace();
			userType = -1;
		}
		return userType;
		
	}

	// Deletes the log file.
	public boolean deleteLogFile() {

		boolean status = false;
		try {
			status = service.deleteLogFile();

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Sets the current country
	 * 
	 * @param country
	 *            CountryCode : passed as Country code
	 * 
	 * @return true : on success; false otherwise.
	 */
	public boolean setCountry(String country) throws RemoteException {
		boolean status = false;

		try {
			
		if (country.equals("ZZ") )
		{
			Log.i("Pollux", "FusionManager::KEY_FUSION_COUNTRY_SELECTION::ZZ");
			status = service.set80211dEnabled(true);
			Log.d(TAG,"set80211dEnabled Status :" +status);
			enableWANCountryNotification(true);
		}
		else		
		{
			Log.i("Pollux", "FusionManager::KEY_FUSION_COUNTRY_SELECTION::2");
			status = service.setCountry(country);
			Log.d(TAG,"setCountry Status :" +status);
			enableWANCountryNotification(false);
		}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Returns the Firmware version for WLAN.
	 * 
	 * @return string Firmware Version
	 */
	public String getFirmwareVersion() throws RemoteException {
		String firmwareVersion = null;
		try {
			firmwareVersion = service.getFirmwareVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return firmwareVersion;
	}

	/**
	 * Return the NV Version.
	 * 
	 * @return NVVersion, Return null, if service or get NV Version failed.
	 */
	public String getNvVersion() throws RemoteException {

		String nvVersion = null;
		try {
			context.enforceCallingOrSelfPermission(ACCESS_PERMISSION,
					ACCESS_PERMISSION_ERROR);

			WifiManager mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager != null) {
				nvVersion = mWifiManager.fusionStringCommand("FUSION_GET_NVBIN_VER");
					
				if (nvVersion.equalsIgnoreCase("FAIL"))
					nvVersion = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nvVersion;
	}
	
	 /**
     * get Country information 
     * @return country- Country code currently configured
     */
    public String getCountry() throws RemoteException {
        String country = null;
		try { 
			if(service.is80211dEnabled())
		        country = service.getDriverCountry();
			else
				country = service.getCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}

        return country;
    }
    
    /**
     * get Country list 
     * @return Country List information 
     * return null if service method failure
     */
    public Country[] getCountryList(){
        Country[] list = null;
        try {
            list = service.get_country_list();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get country list", e);
        }

        return list;
    }

    /**
     * get Driver Country information 
     * @return country- Driver Country code currently set
     * return null if service unable to get access the driver Information
     */
     public String getDriverCountry() throws RemoteException {
        String driverCountry = null;
        try {
            driverCountry = service.getDriverCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverCountry;
       
    }

    /**
     * get all Country list 
     * @return all country List information
     */
    public List<String> getAllCountries() throws RemoteException {
        List<String> countries = null;
        try {
            countries = service.getAllCountries();
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
	 * Service Method for Setting Wi-Fi Channel List
	 * 
	 * @param band
	 *          - Band for which channel list to be set i.e either 5GHz or 2.4GHz 
	 * @param channelMask
	 *            - channel Mask of 2.4GHz/5GHz band
	 *           
	 * @return true : on success; false otherwise.
	 */
    public boolean setWifiBandChannels(WifiSpectrumBand band, int channelMask){
       
    	boolean isSuccess = false;
    	try {
            if(band == WifiSpectrumBand._2_4_GHZ) {
            	isSuccess = service.setChannelList("G", channelMask);
            }
            else if(band == WifiSpectrumBand._5_GHZ) {
            	isSuccess = service.setChannelList("A", channelMask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * get the Channel list 
     * @param band - Band information for which channel information needs to be fetched i.e either 5GHz or 2.4GHz 
     * @param countryCode -  Country whose Channel information has been requied
     * @return channels - Channel information of particular country passed through countryCode
     * return null if service Method failed.
     */
    public int[] getBandChannels(WifiSpectrumBand band, String countryCode) {
        int[] channels = null;

        if (null == this.service) {
            return null;
        }

        boolean spectrumBand = false;

        if (WifiSpectrumBand._2_4_GHZ == band) {
            spectrumBand = true;
        } else if (WifiSpectrumBand._5_GHZ == band) {
            spectrumBand = false;
        }

        try {
            channels = service.getChannelListAPI(spectrumBand, countryCode);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get channel list", e);
        }

        return channels;
    }
    
    /**
	 * Service Method for getting Wi-Fi Channel list
	 * 
	 * @param band - Band for which channel list to be fetched i.e either 5GHz or 2.4GHz
	 * @param type - Type of channel need to fetched 
	 * i.e either enabled or all(enabled and disabled) channels.
	 * 
	 * @return The channel List of specific Band for specific type
	 * as an Integer Bit mask Value.
	 * 
	 */
    public int getWifiBandChannels(WifiSpectrumBand band, WifiChannelType type) {
        int channelList = 0x00;
        
        try {
            if(band == WifiSpectrumBand._2_4_GHZ) {
                channelList = service.getChannelList("G", type.ordinal());
            }
            else if(band == WifiSpectrumBand._5_GHZ) {
                channelList = service.getChannelList("A", type.ordinal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelList;
    }

    /*
     * filling the array with country names and their country codes.
     * column 0 holds the country name, column 1 the country code; 
     * return null incase of any issue.
     */
   private String[][] sendCountries() {
       String[][] countryList=null;
       Country[] list = getCountryList();
       int p=0;
       if(null == list)
    	   return countryList;
       
       for(Country temp:list){
           p++;
       }
       countryList = new String[p][2];
       for(int i=0;i<p;i++){
    	   countryList[i][0]=list[i].getCountry();
           countryList[i][1]=list[i].getCountryCode();   
          
       }
       return countryList;
   }
   
   /**
    * Set the frequency band for radio.
    * 
    * @param band
    *            Frequency band.
    */
   public void setFrequencyBand(int band) {
	   try {
			service.setFrequencyBand(band);
		} catch (Exception e) {
			e.printStackTrace();
		}
   }

   /**
    * Get the supported Frequency Band for given country
    * 
    * @param country
    *            country whose supported Frequency Band need to be return
    * @return Supported Frequency Band information of given country
    */
   public int getSupportedBandForCountry(String country) {
	   int supportedBandForCountry = 0;
	   try {
		   supportedBandForCountry = service.getSupportedBandForCountry(country);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	   return supportedBandForCountry;
   }
	/**
	 * Set the profile roam enabled
	 * 
	 * @param enable
	 *            Status of profile roam defined by user
	 * @return true : on success; false otherwise.
	 */
	public boolean setProfileRoamingEnabled(boolean enable) {
		boolean state = false;
		try {
			state = service.setProfileRoamingEnabled(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Check profile roam is enabled.
	 * 
	 * @return true if profile roam is enabled otherwise return false
	 * 
	 */
	public boolean isProfileRoamingEnabled() {
		boolean state = false;
		try {
			state = service.isProfileRoamingEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Set the hfsr enabled
	 * 
	 * @param enable
	 *            Status of HFSR defined by user
	 * @return true : on success; false otherwise.
	 * 
	 */
	public boolean setHFSREnabled(boolean enable) {
		boolean state = false;
		try {
			state = service.setHFSREnabled(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Check hfsr is enabled.
	 * 
	 * @return HFSR Status, true if hfsr is enabled otherwise return false
	 * 
	 */
	public boolean isHFSREnabled() {
		boolean state = false;
		try {
			state = service.isHFSREnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Set the cckm enabled
	 * 
	 * @param enable
	 *            Status of CCKM defined by user
	 * @return true : on success; false otherwise.
	 */
	public boolean setCCKMEnabled(boolean enable) {
		boolean state = false;
		try {
			state = service.setCCKMEnabled(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Check cckm is enabled.
	 * 
	 * @return true if cckm is enabled otherwise return false
	 */
	public boolean isCCKMEnabled() {
		boolean state = false;
		try {
			state = service.isCCKMEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Set the fastTransition enable
	 * 
	 * @param enable
	 *            Status of FT defined by user
	 * @return true : on success; false otherwise.
	 */
	public boolean setFTEnabled(boolean enable) {
		boolean state = false;
		try {
			state = service.setFTEnabled(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Check fastTransition is enabled or not.
	 * 
	 * @return true if fastTransition is enabled otherwise return false
	 */
	public boolean isFTEnabled() {
		boolean state = false;
		try {
			state = service.isFTEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Set the FTRIC enable
	 * 
	 * @param enable
	 *            Status of FT RIC defined by user
	 * @return true : on success; false otherwise.
	 */
	public boolean setFTRICEnabled(boolean enable) {
		boolean state = false;
		try {
			state = service.setFTRICEnabled(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Check FTRIC is enabled or not.
	 * 
	 * @return true if FTRIC is enabled otherwise return false
	 */
	public boolean isFTRICEnabled() {
		boolean state = false;
		try {
			state = service.isFTRICEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Set the OKC Validation enable
	 * 
	 * @param enable
	 *            Status of OKC Validation defined by user
	 * @return true : on success; false otherwise.
	 */
	public boolean setOKCEnabled(boolean enable) {
		boolean state = false;
		try {
			state = service.setOKCEnabled(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Check OKC Validation is enabled or not.
	 * 
	 * @return true if OKCValidation is enabled otherwise return false.
	 */
	public boolean isOKCEnabled() {
		boolean state = false;
		try {
			state = service.isOKCEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * Set the PMKID enable
	 * 
	 * @param status
	 *            Status of PMKID defined by user
	 * @return true : on success; false otherwise.
	 */
	public boolean setPMKIDEnabled(boolean status) {
		boolean state = false;
		try {
			state = service.setPMKIDEnabled(status);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Check PMKID is enabled or not.
	 * 
	 * @return true if PMKID is enabled otherwise return false
	 */
	public boolean isPMKIDEnabled() {
		boolean state = false;
		try {
			state = service.isPMKIDEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Set the PowerSave Mode
	 * 
	 * @param psMode
	 *            PowerSave policy defined by user
	 * @return true : on success; false otherwise.
	 */
	public boolean setPowerSaveMode(int psMode) {
		boolean status = false;
		try {
			status = service.setPowerSaveMode(psMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Get Powersave Mode.
	 * 
	 * @return PowerSave policy
	 */

	public int getPowerSaveMode() {
		int psdata = 0;
		try {
			psdata = service.getPowerSaveMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return psdata;
	}

	/**
	 * Set the FIPS Mode
	 * 
	 * @param on
	 *            FIPS mode defined by user
	 * @return true : on success; false otherwise.
	 */

	public boolean setFIPSEnabled(boolean on) {
		boolean status = false;
		try {
			status = service.setFIPSEnabled(on);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Get FIPS Mode.
	 * 
	 * @return FIPS mode
	 */
	public boolean isFIPSEnabled() {
		boolean status = false;
		try {
			status = service.isFIPSEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Config AP Channel
	 * 
	 * @return true : on success; false otherwise.
	 */
	public boolean setAPChannel(int channel) {
		boolean status = false;
		try {
			status = service.setAPChannel(channel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Get AP Channel
	 * 
	 * @return AP channel
	 */
	public int getAPChannel() {
		int channel = 0;
		try {

			channel = service.getAPChannel();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Config TX Power in AP Mode
	 * 
	 * @param power
	 *            TX power
	 */
	public boolean setAPTXPower(int power) {
		boolean status = false;
		try {
			status = service.setAPTXPower(power);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}

	/*
	 * get TX Power value in AP Mode
	 */
	public int getAPTXPower() {
		int result = 0;
		try {
			result = service.getAPTXPower();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**@hide*/
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	/**@hide*/
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	// The key is the SHA-256 hex digest followed by the 128-character salt it was built from.
	private static boolean verifyKey(String macAddress, String key)
	{
		boolean status = false;
		String timeStamp = key.substring(64, 192);
		String passWord = "PASSWORD_PLACEHOLDER";
		MessageDigest mMessageDigest = null;
		try {
			mMessageDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException no) {
			no.printStackTrace();
		}
		if(mMessageDigest != null)
		{
			mMessageDigest.reset();
			String sDatatoEncrypt = timeStamp + macAddress + passWord + preDetKey;
			try {
				byte[] buffer = sDatatoEncrypt.getBytes("UTF-8");
				byte[] digest = mMessageDigest.digest(buffer);
				String testString = bytesToHex(digest) + timeStamp;
				status = testString.equals(key);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		if(status == false)
			preDetKey = 0;
		else
			preDetKey++;
		}
		return status;
	}
	
	/*
	 * get the pre-shared key of the given profile after verifying the key
	 */
	public String getPreSharedKey(String ssid, Context context, String authKey) {
		String result = null;
		if(authKey.isEmpty() || (context == null) || ssid.isEmpty())
			return result;
		boolean status = false;
		try {
			WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wiFiManager.getConnectionInfo(); 
			String macAddress = wifiInfo.getMacAddress();
			status = verifyKey(macAddress, authKey);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(status)
		{
			try {
				result = service.getPreSharedKey(ssid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/*
	 * get the password of the given profile after verifying the key
	 */
	public String getProfilePassword(String ssid, Context context, String authKey) {
		String result = null;
		if(authKey.isEmpty() || (context == null) || ssid.isEmpty())
			return result;
		boolean status = false;
		try {
			WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wiFiManager.getConnectionInfo(); 
			String macAddress = wifiInfo.getMacAddress();
			status = verifyKey(macAddress, authKey);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(status)
		{
			try {
				result = service.getProfilePassword(ssid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/*
	 * get the WEP keys of the given profile after verifying the key
	 */
	public String[] getWepKeys(String ssid, Context context, String authKey) {
		String[] result = null;
		if(authKey.isEmpty() || (context == null) || ssid.isEmpty())
			return result;
		boolean status = false;
		try {
			WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wiFiManager.getConnectionInfo(); 
			String macAddress = wifiInfo.getMacAddress();
			status = verifyKey(macAddress, authKey);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(status)
		{
			try {
				result = service.getWepKeys(ssid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public String getPreSharedKey(String ssid) {
		return null;
	}
	
	public String getProfilePassword(String ssid) {
		return null;
	}
	
	public String[] getWepKeys(String ssid) {
		return null;
	}
	
	//=========Internal methods===========
	private void bindFusionService() {

		if (!bound) {
			Intent intent = new Intent();
			intent.setClassName("com.symbol.fusionservice",
					"com.symbol.fusionservice.FusionService");
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void unbindFusionService() {

		if (bound) {
			bound = false;
			context.unbindService(connection);
		}
	}
	
	private ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			FusionManager.this.service = IFusionService.Stub
					.asInterface(service);
			Log.i(TAG, "Service connected " + className.getClassName());
			bound = true;

			/*
			 * Callback to caller that the service is connected.
			 */
			mOnInitListener.onInitDone();
		}

		public void onServiceDisconnected(ComponentName className) {
			FusionManager.this.service = null;
			Log.i(TAG, "Service disconnected " + className.getClassName());
			bound = false;
		}

	};
	
	private synchronized void bindFusionServiceWithoutCallback() {

		if (!boundWithoutCallback) {
			Intent intent = new Intent();
			intent.setClassName("com.symbol.fusionservice",
					"com.symbol.fusionservice.FusionService");
			context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	private synchronized void unbindFusionServiceWithoutCallBack() {
		
		if (boundWithoutCallback) {
			boundWithoutCallback = false;
			context.unbindService(conn);
		}
	}
	
	private ServiceConnection conn = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			FusionManager.this.service = IFusionService.Stub
					.asInterface(service);
			Log.i(TAG, "Service connected " + className.getClassName());
			boundWithoutCallback = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			FusionManager.this.service = null;
			Log.i(TAG, "Service disconnected " + className.getClassName());
			boundWithoutCallback = false;
		}

	};
	
	public boolean setPowerSaveType(int type) {
		boolean isSuccess = false;
		try {
			isSuccess = service.setPowerSaveType(type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public int getPowerSaveType() {
		int powerSaveType = 0;
		try {
			powerSaveType = service.getPowerSaveType();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return powerSaveType;
	}
	
	public boolean set80211kEnabled(boolean on){
		boolean is80211Set = false;
		try {
			is80211Set = service.set80211kEnabled(on);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return is80211Set;
	}
		
	public boolean is80211kEnabled() {
		boolean is80211Enabled = false;
		try {
			is80211Enabled = service.is80211kEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return is80211Enabled;
	}

	public boolean setBandPreference(int type) {
		boolean isSuccess = false;
		try {
			isSuccess = service.setBandPreference(type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public int getBandPreference() {
		int bandPreference = 0;
		try {
			bandPreference = service.getBandPreference();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bandPreference;		
	}
	
	
	public boolean enableWanCountry(boolean enable){
		Log.d(TAG,"Enable Wan Country" + enable);
		boolean status = false;
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			try{
				status = service.enableWanCountry(enable);
			
			if(status)
			{
				if (enable)
					mWifiManager.fusionBooleanCommand("FUSION_ENABLE_WAN_COUNTRY 1");
				else
					mWifiManager.fusionBooleanCommand("FUSION_ENABLE_WAN_COUNTRY 0");

			}
			}catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return status;
		
	}
	
	public boolean enableWANCountryNotification(boolean enable) {
		Log.d(TAG,"Enable Wan Country Notification" + enable);
		boolean status = false;
		try {

			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager != null) {
				if (enable){
					Log.d(TAG,"Wan Country 11d state : " + enable);
					status =  mWifiManager.fusionBooleanCommand("FUSION_ENABLE_WAN_COUNTRY 3");
				}
				else{
					Log.d(TAG,"Wan Country 11d state : " + enable);
					status =  mWifiManager.fusionBooleanCommand("FUSION_ENABLE_WAN_COUNTRY 2");			
				}
			}
			else
			{
				Log.d(TAG,"Manager is null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public String getWANCountryStatus(){
		String countryStatus = null;
		try {
			countryStatus = service.getWANCountryStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return countryStatus;
	}

	// Returns the fusion service external memory path.
	public String getExternalStoragePath() {
		String fusionExternalDirPath = null;
		File[] storageLocations = context.getExternalFilesDirs(null);
		for(File location : storageLocations) {
			if(null != location && null != location.getAbsolutePath()
					&& location.getAbsolutePath().startsWith(mSDCardPath)){
				fusionExternalDirPath = mSDCardPath;
				return fusionExternalDirPath;
			}
		}
		
		if(null == fusionExternalDirPath){
			fusionExternalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return fusionExternalDirPath;
	}
	
	public boolean setSubNetRoam(boolean subnetStatus) {
		boolean isSubnetEnabled = false;
		try {
			isSubnetEnabled = service.setSubNetRoam(subnetStatus);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isSubnetEnabled;
	}
	
	public boolean isSubNetRoamEnabled() {
		boolean subnetStatus = false;
		try {
			subnetStatus = service.isSubNetRoamEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return subnetStatus;
	}
}
