/*
 * Caches device, app and live system facts for snapshot logging in a single enum instance.
 * initialize() stores the application context, detects the emulator type and fills the fixed
 * device and app fields once. loadDynamicSystemInfo() then refreshes network type, memory and
 * storage, and the getters read these back as strings. The three refresh methods synchronize on
 * the instance; connectivity and memory need the stored context, while storage reads the file
 * system directly. Memory and storage are reported as whole megabytes with an "MB" suffix, and the
 * static helpers work from any Context passed to them without touching the cached state.
 */
package com.callalin.nexonanalyticssdk.feature.systemsnapshot;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.callalin.nexonanalyticssdk.feature.emulator.NxEmulatorInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.io.File;
import java.util.Locale;

public enum  NxSystemInfo {
    INSTANCE;

    /**
     * Stays null until initialize() or setApplicationContext() runs; while it is null,
     * loadConnectState() and loadMemoryInfo() return false and leave their fields unchanged.
     */
    private Context applicationContext = null;


    private String deviceName;
    private String deviceCodeName;
    private String osName;
    private String osPlatform;

    private String emulatorType;

    private String appLocale;
    private int versionCode;
    private String versionName;

    private String networkType;

    private String totalMem;
    private String usageMem;
    private String freeMem;

    private String totalStorage;
    private String usageStorage;
    private String freeStorage;

    private boolean systemsnapshotOn;

    /**
     * Within this enum only the three VALUE_NETWORK_TYPE constants are read; the remaining key and
     * meta-key strings are exposed for other code to use.
     */
    public static final String KEY_SYSTEM_TYPE = "NXLog_SystemSnapshotM";

    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_OS_NAME = "os_name";
    public static final String KEY_OS_PLATFORM = "os_platform";

    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_APP_LOCALE = "app_locale";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_VERSION_CODE = "app_version_code";

    public static final String KEY_NETWORK_TYPE = "network_type";

    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_USAGE_MEMORY = "usage_memory";
    public static final String KEY_FREE_MEMORY = "free_memory";

    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_USAGE_STORAGE = "usage_storage";
    public static final String KEY_FREE_STORAGE = "free_storage";

    public static final String KEY_APPSTATE = "appstate";
    public static final String KEY_APP_NAME = "app_name";

    public static final String KEY_EMULATOR_TYPE = "appplayertype";
    public static final String KEY_SYSTEM_INFO_EXTRA = "extras";

    public static final String VALUE_NETWORK_TYPE_WIFI_CONNECT = "wifi";
    public static final String VALUE_NETWORK_TYPE_MOBILE_CONNECT = "mobile";
    public static final String VALUE_NETWORK_TYPE_NOT_CONNECT = "not";

    public static final String META_KEY_SYSTEMSNAPSHOT_ON = "com.callalin.platform.AnalyticsSystemSnapshotOn";

    public static NxSystemInfo getInstance(){
        return INSTANCE;
    }

    private NxSystemInfo(){}

    /**
     * The context is stored first so that the later refresh methods can use it. The boolean result
     * of loadAppInfo() is ignored here, so a missing package leaves the version fields at null and
     * 0.
     */
    public void initialize(Context applicationContext){
        this.applicationContext = applicationContext;

        emulatorType = NxEmulatorInfo.getInstance().detectEmulator(applicationContext);
        NxLogcat.i("Emulator Type : " + emulatorType);

        loadDeviceInfo();
        loadAppInfo(applicationContext);
    }

    public void loadDeviceInfo(){
        osName = "Android "+Build.VERSION.RELEASE;

        osPlatform = "android";
        deviceName = Build.MODEL;
        deviceCodeName = Build.DEVICE;

        NxLogcat.i("OS name :" + osName +", OS Platform : "+osPlatform+", Device Model : "+ deviceName);
    }

    /*
    APP_VERSION
    APP_VERSION_CODE
    APP_LOCALE
     */
    public boolean loadAppInfo(Context context){
        if(context == null)return false;

        PackageInfo packageInfo = getPackageInfo(context);
        if(packageInfo == null) return false;

        this.versionName = packageInfo.versionName;
        this.versionCode = packageInfo.versionCode;
        NxLogcat.i("app_version :" + this.versionName+", app_version_code:" +this.versionCode);

        // A locale already set through setAppLocale() is kept; only a null or empty value falls
        // back to the default, written in Locale.toString() form such as "en_US".
        if(appLocale == null || appLocale.isEmpty()) {
            NxLogcat.i("App Locale is Using Default Value!");
            appLocale = Locale.getDefault().toString();
        }

        NxLogcat.i("app_locale:" + appLocale);

        return true;
    }

    /*
    NETWORK_TYPE = wifi or mobile or not
     */
    public synchronized boolean loadConnectState(){

        if(applicationContext == null){
            NxLogcat.i("loadConnectState(), application Context is null!");
            return false;
        }
        ConnectivityManager connectivityManager = null;

        connectivityManager =  (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager ==  null) return false;

        boolean isWifiConnect = false;
        boolean isMobileConnect = false;

        // getAllNetworks() and NetworkCapabilities exist from API 21. Older devices take the else
        // branch, which uses the per-type NetworkInfo connected state.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network [] networkArray = connectivityManager.getAllNetworks();

            // Each network is OR-ed into both flags, so any network with capabilities and a
            // matching transport counts. With no networks, both flags stay false.
            for(Network network : networkArray){
                if(network == null) continue;
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if(networkCapabilities == null) continue;

                // From API 27, a LOWPAN transport also counts as mobile.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    isMobileConnect |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN);
                } else {
                    isMobileConnect |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
                isWifiConnect |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        }
        else {
            NetworkInfo [] networkInfoArray = connectivityManager.getAllNetworkInfo();

            isWifiConnect = false;
            isMobileConnect = false;
            for(NetworkInfo networkInfo : networkInfoArray){

                if(networkInfo == null) continue;

                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiConnect |= networkInfo.isConnected();
                }

                if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                   isMobileConnect |= networkInfo.isConnected();
                }
            }
        }


        // Wifi takes priority: if both are present the result is "wifi", mobile alone gives
        // "mobile", and neither gives "not". An early false return above leaves the previous value
        // in place, which is null before the first success.
        networkType = VALUE_NETWORK_TYPE_NOT_CONNECT;
        if(isWifiConnect){
            networkType = VALUE_NETWORK_TYPE_WIFI_CONNECT;
        } else if(!isWifiConnect && isMobileConnect){
            networkType = VALUE_NETWORK_TYPE_MOBILE_CONNECT;
        }

        NxLogcat.i("Connectivity state Wifi: "+isWifiConnect+", Mobile Network : "+isMobileConnect);

        return true;
    }

    /*
    TOTAL_MEMORY, USAGE_MEMORY, FREE_MEMORY
     */
    public synchronized boolean loadMemoryInfo(){

        if(applicationContext == null)return false;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Integer division floors to whole megabytes. For example, totalMem 4294967296 and
        // availMem 1610612736 give "4096MB" total, "1536MB" free and "2560MB" used.
        this.totalMem = mi.totalMem/(1024*1024)+"MB";
        this.freeMem = mi.availMem/(1024*1024)+"MB";
        this.usageMem = (mi.totalMem - mi.availMem)/(1024*1024) +"MB";

        return true;
    }

    /*
    TOTAL_STORAGE, USAGE_STORAGE, FREE_STORAGE
     */
    public synchronized boolean loadStorageInfo(){

        // The two helpers each pick the storage directory and build their own StatFs on their own.
        long internalTotalStorage = loadTotalStorage();
        long internalFreeStorage = loadFreeStorage();

        // If a helper returned -1, the division by 1048576 truncates toward zero, so the total or
        // free value reads "0MB".
        this.totalStorage = internalTotalStorage/(1024*1024)+"MB";
        this.freeStorage = internalFreeStorage/(1024*1024)+"MB";
        this.usageStorage = (internalTotalStorage - internalFreeStorage)/(1024*1024)+"MB";

        return true;
    }

    /**
     * The refreshes run in order: connectivity, then memory, then storage. An exception stops the
     * sequence, so the later loads are skipped and false is returned. Their own false results are
     * ignored, so this can return true even when the context was null.
     */
    public boolean loadDynamicSystemInfo(){

        try{
            loadConnectState();
            loadMemoryInfo();
            loadStorageInfo();
        }catch (Exception e){
            NxLogcat.e("loadConnectState Exception : " + e.toString());
            return false;
        }

        return true;
    }

    /*
    Package information for Log Creation
     */
    public static PackageInfo getPackageInfo(Context context){
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra package details. A missing package is logged and gives
            // null, which both loadAppInfo() and getAppVersionName() check before use.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("getPackageInfo NameNotFoundException : " + e.getMessage());
        }

        return packageInfo;
    }

    public static String getAppVersionName(Context context){
        PackageInfo packageInfo = getPackageInfo(context);
        String versionName = "unknown";
        if(packageInfo != null){
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public static String getApplicationName(Context context) {

        ApplicationInfo applicationInfo = context.getApplicationInfo();

        // A labelRes of 0 means the label has no string resource, so the raw nonLocalizedLabel is
        // used instead, or the fixed placeholder text when that is also null.
        int stringId = applicationInfo.labelRes;

        if(stringId == 0){
            CharSequence nonLocalizedLabel = applicationInfo.nonLocalizedLabel;
            return nonLocalizedLabel != null ? nonLocalizedLabel.toString() : "Not_Loaded_ApplicationName";
        }
        return context.getString(stringId);

    }

    // Free bytes of the storage chosen by getAvailableStorageFile()
    private long loadFreeStorage(){
        File storageFile = getAvailableStorageFile();

        long freeStorage = 0;
        long blockSize;
        long availableBlocks;

        StatFs stat = null;
        try {
            stat = new StatFs(storageFile.getPath());
        }catch (IllegalArgumentException e) {
            NxLogcat.e("LoadFreeStorage Exception : "+e.toString());
            return -1;//If the IllgealArgumentException is occurred. then the retrived value maybe in error.
        }
        // The int-returning StatFs getters are used below API 18, where the long variants do not
        // exist. The long versions avoid int overflow on large volumes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        else
        {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }


        // Example: 262144 available blocks of 4096 bytes give 1073741824 bytes, which
        // loadStorageInfo() reports as "1024MB".
        freeStorage = availableBlocks * blockSize;

        return freeStorage;
    }

    // Total bytes of the storage chosen by getAvailableStorageFile()
    private long loadTotalStorage(){

        File storageFile = getAvailableStorageFile();
        StatFs stat = null;

        long totalStorage = 0;
        long blockSize;
        long totalBlocks;

        try {
            stat = new StatFs(storageFile.getPath());
        }catch (IllegalArgumentException e) {
            NxLogcat.e("LoadTotalStorage Exception : "+e.toString());
            return -1; //If the IllgealArgumentException is occurred. then the value maybe in error.
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        else
        {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }


        // Block count times block size gives the volume's total bytes, computed in long
        // arithmetic.
        totalStorage = totalBlocks * blockSize;

        return totalStorage;
    }

    private File getAvailableStorageFile(){
        File storageFile;

        // If the OS version is lower than Q and ExternalMemory is available, get external memory.
        if(Build.VERSION.SDK_INT < 29 && externalMemoryAvailable()){
            storageFile = Environment.getExternalStorageDirectory();
        }else{
            storageFile = Environment.getDataDirectory();
        }
        return storageFile;
    }

    private boolean externalMemoryAvailable(){
        // Only the exact MEDIA_MOUNTED state counts; read-only or any other state falls through to
        // the data directory.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceCodeName() {
        return deviceCodeName;
    }

    public void setDeviceCodeName(String deviceCodeName) {
        this.deviceCodeName = deviceCodeName;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsPlatform() {
        return osPlatform;
    }

    public String getAppLocale() {
        return appLocale;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getTotalMem() {
        return totalMem;
    }

    public String getUsageMem() {
        return usageMem;
    }

    public String getFreeMem() {
        return freeMem;
    }

    public String getTotalStorage() {
        return totalStorage;
    }

    public String getUsageStorage() {
        return usageStorage;
    }

    public String getFreeStorage() {
        return freeStorage;
    }

    public String getEmulatorType() {
        return emulatorType;
    }

    public void setAppLocale(String appLocale) {
        this.appLocale = appLocale;
    }

    public boolean isSystemsnapshotOn() {
        return systemsnapshotOn;
    }

    public void setSystemsnapshotOn(boolean systemsnapshotOn) {
        this.systemsnapshotOn = systemsnapshotOn;
    }
}
