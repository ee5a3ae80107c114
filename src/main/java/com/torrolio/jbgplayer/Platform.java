/*
 * Detects the device class, install source, screen layout and fidelity tier, and works out the
 * letterboxed viewports and scale factors that map content and stage space onto the screen. All
 * state is static and filled in lazily. getPlatformLayout must run first with the screen size: it
 * picks a reference resolution from the tables, computes the content viewport and caches the
 * platform id. setStageLayout chooses stage dimensions from resources and must run before
 * getStageViewportForDevice, because that method caches its rectangle and the inverse scale that
 * getStageCoordinates later reads. The rest builds JSON-style report strings from build
 * properties, memory, renderer details, locale and install source.
 */
package com.torrolio.jbgplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.torrolio.framework.ResourceManager;

import java.util.Locale;

public class Platform {

    public static final String PLATFORM_ANDROID = "Android";
    public static final String PLATFORM_AFT = "AFT";
    public static final String PLATFORM_AFTM = "AFTM";
    public static final String PLATFORM_ANDROIDTV = "GoogleTV";
    public static final String PLATFORM_OUYA = "OUYA";
    
    private static final String FIDELITY_LOW = "LOW";
    private static final String FIDELITY_MEDIUM = "MEDIUM";
    private static final String FIDELITY_HIGH = "HIGH";

    private static final int DEFAULT_STAGE_WIDTH = 1280;
    private static final int DEFAULT_STAGE_HEIGHT = 720;

    public static final String STORE_GOOGLE = "google";
    public static final String STORE_AMAZON = "amazon";
    public static final String STORE_OUYA = "ouya";
    public static final String STORE_JBG = "jbg";
    
    private static final String LOG_TAG = "Platform";

    /**
     * Created eagerly and holds no state of its own, since every field is static, so the instance
     * only serves callers that want an object reference.
     */
    private static Platform mInstance = new Platform();
    /**
     * Each of these stays null until its getter computes it once, and that first result is
     * returned on every later call.
     */
    private static String sPlatformId, sPlatformLayout, sStoreId;
    /**
     * Public and only ever set to true by HasTouchscreen for PLATFORM_OUYA, and GetPlatformId then
     * treats the device as PLATFORM_ANDROID.
     */
    public static boolean bIsLyingAboutTouchScreen = false;
    public static float fVolume = 1.0F;
    /**
     * Each holds the inverse of the fit scale (screen pixels to content or stage units), and each
     * stays 0 until its viewport method first runs.
     */
    private static float fScaleFactor, fScaleFactorStage;
    private static Rect mViewport, mViewportStage;
    private static int iScreenWidth, iScreenHeight;
    private static int iStageWidth = DEFAULT_STAGE_WIDTH;
    private static int iStageHeight = DEFAULT_STAGE_HEIGHT;
    /**
     * Set by getPlatformLayout: the index chosen in the tables and the landscape or portrait
     * tables in use, which the content viewport later reads.
     */
    private static int iResolutionIndex, array_width[], array_height[];
    private static String sVendor, sRenderer, sVersion, sExtensions, sShaderLanguageVersion;
    private static int iMaxTextureSize;
    public static boolean mDebug = false;

    /**
     * The landscape and portrait tables run in parallel: entry c in each width, height and name
     * array describes the same resolution, and the portrait tables swap width and height of the
     * landscape ones for most entries.
     */
    private static final int iResolutionWidthLandscape[] = { 480, 568, 800, 854, 960, 1024, 1024, 1024, 1024, 1196, 1280, 1280, 1280, 1280, 1920, 1920, 2048, 3840, 4096, 7680, 8192 };
    private static final int iResolutionHeightLandscape[] = { 320, 320, 480, 480, 540, 552, 580, 600, 768, 768, 720, 736, 752, 800, 1080, 1200, 1080, 2160, 2160, 4320, 4320 };

    private static final int iResolutionWidthPortrait[] = { 320, 320, 480, 480, 540, 600, 600, 600, 768, 768, 720, 800, 800, 800, 1080, 1200, 1080, 2160, 2160, 4320, 4320 };
    private static final int iResolutionHeightPortrait[] = { 480, 568, 800, 854, 960, 976, 1004, 1024, 1024, 1184, 1280, 1205, 1232, 1280, 1920, 1920, 2048, 3840, 4096, 7680, 8192 };

    private static final String sResolutionName[] = { "HVGA", "iPhone5", "WVGA", "MedWS", "qHD", "NormalWS", "Fire", "WSVGA", "XGA", "Nexus4", "HD", "Nexus7", "LargeWS", "WXGA", "FullHD", "WUXGA", "2K", "4KUHD", "4K", "8KUHD", "8K" };

    private Platform() {
        // nothing
    }

    public static Platform getInstance() {
        return mInstance;
    }

    /**
     * Uses the HD stage when fidelity is MEDIUM or LOW and the platform is not PLATFORM_AFTM. It
     * must run before the first getStageViewportForDevice call, because that viewport is cached
     * using whatever stage size is current.
     */
    public static void setStageLayout() {
        // The reference comparison works because GetPlatformId only ever stores these same
        // constant objects.
        if (Platform.GetPlatformId() == PLATFORM_AFTM) {
            iStageWidth = ResourceManager.instance.getResourceInteger("StageWidthqHD");
            iStageHeight = ResourceManager.instance.getResourceInteger("StageHeightqHD");
        }
        else if (Platform.GetPlatformFidelity() == FIDELITY_HIGH) {
            iStageWidth = ResourceManager.instance.getResourceInteger("StageWidthFullHD");
            iStageHeight = ResourceManager.instance.getResourceInteger("StageHeightFullHD");
        }
        else {
            iStageWidth = ResourceManager.instance.getResourceInteger("StageWidthHD");
            iStageHeight = ResourceManager.instance.getResourceInteger("StageHeightHD");
        }
    }

    /**
     * Only the first call does any work. Later calls return the cached name and ignore their
     * arguments, so the first caller must pass the real screen size and orientation.
     */
    public static String getPlatformLayout(int iWidth, int iHeight, boolean bLandscape) {
        if (sPlatformLayout == null) {
            String s = "Manufacturer: " + android.os.Build.MANUFACTURER;
            s += "\nModel (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
            s += "\nDevice: " + android.os.Build.DEVICE;
            s += "\nDisplay: " + android.os.Build.FINGERPRINT;
            s += "\nOS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
            s += "\nAndroid (and OS API Level): " + android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")";
            Log.v(LOG_TAG, s);

            iScreenWidth = iWidth;
            iScreenHeight = iHeight;
            iResolutionIndex = -1;

            Log.v(LOG_TAG, "Screen Resolution = " + iScreenWidth + "x" + iScreenHeight + (bLandscape ? " landscape." : " portrait."));
            
            array_width = bLandscape ? iResolutionWidthLandscape : iResolutionWidthPortrait;
            array_height = bLandscape ? iResolutionHeightLandscape : iResolutionHeightPortrait;
            
            // i_closest is the nearest narrower entry of equal height, i_less the fitting entry
            // with the smallest pixel shortfall, and i_ratio the last fitting entry whose float
            // aspect ratio equals the screen's exactly.
            int i_closest = -1, i_less = -1, i_ratio = -1, i_final = -1, diff_minimum = Integer.MAX_VALUE;
            int diff = 0, pixels = iScreenWidth * iScreenHeight;
            float device_ratio = (float)iWidth / iHeight;
            
            for (int c = 0; c < array_width.length; c++) {
                // we found a perfect match!
                if (iScreenWidth == array_width[c] && iScreenHeight == array_height[c]) {
                    Log.v(LOG_TAG, "found perfect match " + sResolutionName[c]);
                    i_final = c;
                    break;
                }

                // Example for a 1366x768 landscape screen: index 8 (1024x768) is taken first, then
                // index 9 (1196x768) replaces it because 170 is less than 342. No entry matches
                // the ratio, so index 9 is chosen.
                if (iScreenHeight == array_height[c] && iScreenWidth > array_width[c] && (i_closest == -1 || iScreenWidth-array_width[c] < iScreenWidth - array_width[i_closest])) {
                    // same height and narrower: keep the one with the nearest width
                    Log.v(LOG_TAG, "closest match = (" + array_width[c] + " x " + array_height[c] + ")");
                    i_closest = c;
                }
                else if (iScreenWidth >= array_width[c] && iScreenHeight >= array_height[c]) {
                    diff = pixels-(array_width[c] * array_height[c]);
                    // find a less diff resolution!
                    if (diff < diff_minimum) {
                        diff_minimum = diff;
                        i_less = c;
                        Log.v(LOG_TAG, "less pixel difference = " + sResolutionName[c] + " (" + array_width[c] + " x " + array_height[c] + ")");
                    }
                    // find a ratio!
                    float candidate_ratio = (float)array_width[c] / array_height[c];
                    if (candidate_ratio == device_ratio) { 
                        i_ratio = c;
                        Log.v(LOG_TAG, "aspect ratio match = " + sResolutionName[c] + " (" + array_width[c] + " x " + array_height[c] + ") = " + device_ratio);                    
                    }
                }
            }

            // If there wasn't an exact match
            // choose a match in high to low priority
            if (i_final == -1) {
                if (i_ratio != -1)
                    i_final = i_ratio;
                else if (i_closest != -1)
                    i_final = i_closest;
                else if (i_less != -1)
                    i_final = i_less;
                else
                    i_final = 0;
            }
            
            iResolutionIndex = i_final;
            sPlatformLayout = sResolutionName[iResolutionIndex];
            // Has to come after iResolutionIndex and array_width are set, because the viewport
            // calculation indexes them.
            getContentViewportForDevice();
            
            Log.v(LOG_TAG, "Screen Layout: " + sPlatformLayout);

            // Called only to resolve and cache the platform id early; the return value is dropped.
            Platform.GetPlatformId();

        }

        return sPlatformLayout;
    }

    /**
     * Fits the chosen reference resolution inside the screen at uniform scale and centres it.
     * right and bottom hold the scaled size, not absolute edges, and left and top hold the
     * margins. Example: a 1196x768 reference on a 1366x768 screen gives scales 1.142 and 1.0, so
     * it uses 1.0, giving size 1196x768 with a left margin of 85 and a top margin of 0.
     */
    public static Rect getContentViewportForDevice() {
        // Computed once, so this needs getPlatformLayout to have set the index and tables first.
        if (mViewport != null) return mViewport;

        mViewport = new Rect();
        float fScaleX = (float)iScreenWidth / array_width[iResolutionIndex];
        float fScaleY = (float)iScreenHeight / array_height[iResolutionIndex];
        fScaleFactor = (fScaleX <= fScaleY) ? fScaleX : fScaleY;
        mViewport.right = (int)(array_width[iResolutionIndex] * fScaleFactor);
        mViewport.bottom = (int)(array_height[iResolutionIndex] * fScaleFactor);
        mViewport.left = (iScreenWidth - mViewport.right) / 2;
        mViewport.top = (iScreenHeight - mViewport.bottom) / 2;
        // Stored inverted, so screen distances multiplied by it give content units.
        fScaleFactor = 1.0F / fScaleFactor;

        return mViewport;
    }

    public static float getContentScaleFactorForDevice() {
        // Zero means the content viewport has not been computed yet, and this is reported only
        // when mDebug is set.
        if (mDebug && fScaleFactor == 0) {
            Log.e(LOG_TAG, "getContentScaleFactorForDevice () called too early.");
        }
        return fScaleFactor;
    }

    public static int getScreenWidth() {
        return iScreenWidth;
    }

    public static int getScreenHeight() {
        return iScreenHeight;
    }

    public static int getStageWidth() {
        return iStageWidth;
    }

    public static int getStageHeight() {
        return iStageHeight;
    }

    /**
     * Works the same way as the content viewport but uses the stage size. Example: a 1280x720
     * stage on a 1366x768 screen gives min(1.067, 1.0667) = 1.0667, size 1365x768, left margin 0,
     * and a stored inverse of 0.9375.
     */
    public static Rect getStageViewportForDevice() {
        if (mViewportStage != null) return mViewportStage;

        mViewportStage = new Rect();
        float fScaleX = (float)iScreenWidth / iStageWidth;
        float fScaleY = (float)iScreenHeight / iStageHeight;
        fScaleFactorStage = (fScaleX <= fScaleY) ? fScaleX : fScaleY;

        mViewportStage.right = (int)(iStageWidth * fScaleFactorStage);
        mViewportStage.bottom = (int)(iStageHeight * fScaleFactorStage);
        mViewportStage.left = (iScreenWidth - mViewportStage.right) / 2;
        mViewportStage.top = (iScreenHeight - mViewportStage.bottom) / 2;

        Log.v(LOG_TAG, "scaling: (" + iStageWidth + " x " + iStageHeight + ") * " + fScaleFactorStage);

        fScaleFactorStage = 1.0F / fScaleFactorStage;

        return mViewportStage;
    }

    /**
     * Maps a screen point into stage units by removing the letterbox offset and then applying the
     * inverse scale. With the example above, (683, 384) becomes about (640, 360), the stage
     * centre. Requires getStageViewportForDevice to have run, since it reads mViewportStage.
     */
    public static PointF getStageCoordinates(float fAppCoordX, float fAppCoordY) {
        return new PointF((fAppCoordX-mViewportStage.left) * fScaleFactorStage, (fAppCoordY-mViewportStage.top) * fScaleFactorStage);
    }

    public static boolean HasTouchscreen() {
        // Applies only once sPlatformId is cached. During GetPlatformId's own first lookup it is
        // still null, so the system feature query decides instead.
        if (PLATFORM_OUYA.equals(sPlatformId)) {
            bIsLyingAboutTouchScreen = true;
            return false;
        }
        
        return MainActivity.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static String GetPlatformId() {
        // The order of checks sets priority: the fire_tv system feature first, then the
        // manufacturer and KF model prefix, then the OUYA model, then touchscreen support, with
        // PLATFORM_ANDROIDTV as the remaining case.
        if (sPlatformId != null) return sPlatformId;

        String model = android.os.Build.MODEL;
        Log.v(LOG_TAG, "HasTouchscreen () = " + (HasTouchscreen() ? "true" : "false"));

        if (MainActivity.getContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            // With the fire_tv feature, the AFTB and AFTS model prefixes map to PLATFORM_AFT and
            // every other model maps to PLATFORM_AFTM, which setStageLayout gives the qHD stage.
            if (model.startsWith("AFTB") || model.startsWith("AFTS"))
                sPlatformId = PLATFORM_AFT;
            else
                sPlatformId = PLATFORM_AFTM;
        }
        else if (android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.startsWith("KF")) {
            sPlatformId = PLATFORM_AFT; // Amazon tablet
        }
        else if (android.os.Build.MODEL.startsWith("OUYA")) {
            sPlatformId = PLATFORM_OUYA;
        }
        else if (HasTouchscreen() || bIsLyingAboutTouchScreen) {
            sPlatformId = PLATFORM_ANDROID;
        }
        else {
            sPlatformId = PLATFORM_ANDROIDTV;
        }

        Log.v(LOG_TAG, "Platform: " + sPlatformId);

        return sPlatformId;
    }

    /**
     * Unlike the platform id this is not cached, so each call queries the package manager again.
     * Models that match no rule get LOW.
     */
    public static String GetPlatformFidelity() {
        String model = android.os.Build.MODEL;
        
        if (MainActivity.getContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            if (model.startsWith("AFTB") || model.startsWith("AFTS"))
                return FIDELITY_MEDIUM;
            else
                return FIDELITY_LOW;
        }
        else if (android.os.Build.MANUFACTURER.equals("Amazon") && model.startsWith("KF")) {
            return FIDELITY_LOW; // Amazon tablet
        }
        else if (model.startsWith("Nexus Player") || 
                 model.startsWith("ADT-")) {
            return FIDELITY_LOW;
        }
        else if (model.startsWith("SHIELD Android TV")) {
            return FIDELITY_HIGH;
        }

        // Default
        return FIDELITY_LOW;
    }

    public static String GetStoreId() {
        // An empty string marks "not yet decided" while the installer name is mapped. If the
        // installer is unknown or null, the store is derived from the platform id instead.
        if (sStoreId != null) return sStoreId;

        Application application = MainActivity.getContext().getApplication();
        sStoreId = "";
        String sPackageInstaller = application.getPackageManager().getInstallerPackageName(application.getPackageName());
        if (sPackageInstaller != null) {
            if ("com.android.vending".equals(sPackageInstaller))
                sStoreId = STORE_GOOGLE;
            else if ("com.amazon.venezia".equals(sPackageInstaller))
                sStoreId = STORE_AMAZON;
            else if ("com.android.packageinstaller".equals(sPackageInstaller)) {
                sStoreId = MainActivity.getContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") ? STORE_AMAZON : STORE_GOOGLE;
            }
        }
        
        if (sStoreId == "") {
            String platform = GetPlatformId();
            if (PLATFORM_ANDROID.equals(platform) || PLATFORM_ANDROIDTV.equals(platform))
                sStoreId = STORE_GOOGLE;
            else if (PLATFORM_AFT.equals(platform) || PLATFORM_AFTM.equals(platform))
                sStoreId = STORE_AMAZON;
            else if (android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.startsWith("KF"))
                sStoreId = STORE_AMAZON;
            else if (PLATFORM_OUYA.equals(platform))
                sStoreId = STORE_OUYA;                
            else
                sStoreId = STORE_AMAZON;
        }

        Log.v(LOG_TAG, "Store: " + sStoreId);

        return sStoreId;
    }

    /**
     * Stored as given with no range check, and only written to the public field that other code
     * reads.
     */
    public static void SetVolume(float fAmount) {
        fVolume = fAmount;
    }

    /**
     * Until this is called, the strings are null and are printed as the text null by
     * getRendererInformation, and the texture size reads 0.
     */
    public static void setRendererInformation(String sVend, String sRend, String sVers, String sExt, String sShader, int texSize) {
        sVendor = sVend;
        sRenderer = sRend;
        sVersion = sVers;
        sExtensions = sExt;
        sShaderLanguageVersion = sShader;
        iMaxTextureSize = texSize;
    }

    private static String getRendererInformation() {
        return "{ \"Name\": " + "\"OpenGL\", \"Vendor\": " + "\"" + sVendor + "\", \"Renderer\": " + "\"" + sRenderer + "\", \"Version\": " + "\"" + sVersion + "\", " + "\"Shader\": " + "\"" + sShaderLanguageVersion + "\", \"MaxTextuteSize\": " + iMaxTextureSize + "}";
    }

    private static long getMemoryTotal() {
        Activity activity = MainActivity.getContext();
        ActivityManager actManager = (ActivityManager)(activity.getSystemService(Context.ACTIVITY_SERVICE));
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Divides bytes by 1048576 to give whole MiB, rounded down. For example, 2147483648 bytes
        // reports 2048.
        return memInfo.totalMem / 1048576L;
    }

    private static long getMemoryAvailable() {
        Activity activity = MainActivity.getContext();
        ActivityManager actManager = (ActivityManager)(activity.getSystemService(Context.ACTIVITY_SERVICE));
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.availMem / 1048576L;
    }

    /**
     * Queries the memory service again instead of reusing the two methods above, so total and
     * available come from a single snapshot.
     */
    private static String getMemoryInfo() {
        Activity activity = MainActivity.getContext();
        ActivityManager actManager = (ActivityManager)(activity.getSystemService(Context.ACTIVITY_SERVICE));
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return "{ \"total\": " + memInfo.totalMem / 1048576L + ", \"available\": " + memInfo.availMem / 1048576L + "}";
    }

    /**
     * The prefix starts empty and becomes a comma after the first entry, giving for example
     * ["arm64-v8a","armeabi-v7a"], or [] when the list is empty.
     */
    private static String getSupportedAbis() {
        String sReturn = "[";
        String sPrefix = "";
        
        for (String abi : android.os.Build.SUPPORTED_ABIS) {
            sReturn += sPrefix + "\"" + abi + "\"";
            sPrefix = ",";
        }

        return sReturn + "]";
    }
    
    private static Locale getLocaleVariable (){
        Locale locale;
        // From API level N onward the configuration holds a locale list and the first entry is the
        // primary one. Older levels expose only the single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = MainActivity.getContext().getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = MainActivity.getContext().getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static String getCurrentLocale() {
        return getLocaleVariable().getLanguage();
        }
    
    public static String getCurrentCountry() {
        return getLocaleVariable().getCountry();
        }

    /**
     * Reports the screen size captured by getPlatformLayout, which is 0 x 0 if that has not run
     * yet.
     */
    private static String getDisplays() {
        return "[\"" + getScreenWidth() + " x " + getScreenHeight() + "\"]";
    }
    
    /**
     * stageRendering inverts fScaleFactorStage back to the screen-per-stage scale. Before
     * getStageViewportForDevice runs that field is 0, so the value prints as Infinity.
     */
    private static String getSystemInformation() {
        return
        "{ \"name\": " + "\"Android\", " + 
        "\"platformId\": " + "\"" + Platform.GetPlatformId() + "\", " +
        "\"fidelity\": " + "\"" + Platform.GetPlatformFidelity() + "\", " +     
        "\"Memory\": " + getMemoryInfo() + ", " +
        "\"manufacturer\": " + "\"" + android.os.Build.MANUFACTURER + "\", " +
        "\"model\": " + "\"" + android.os.Build.MODEL + "\", " + 
        "\"product\": " + "\"" + android.os.Build.PRODUCT + "\", " +
        "\"device\": " + "\"" + android.os.Build.DEVICE + "\", " + 
        "\"display\": " + "\"" + android.os.Build.FINGERPRINT + "\", " + 
        "\"FirmwareVersion\": " + "\"" + System.getProperty("os.version") + "\", " +
        "\"FirmwareVersionIncremental\": " + "\"" + android.os.Build.VERSION.INCREMENTAL + "\", " +
        "\"OSVersion\": " + "\"" + android.os.Build.VERSION.RELEASE + "\", " +
        "\"AndroidAPI\": " + "\"" + android.os.Build.VERSION.SDK_INT + "\", " +
        "\"hasTouchScreen\": " + String.valueOf(Platform.HasTouchscreen()) + ", " +
        "\"ABIs\": " + getSupportedAbis() + ", " +
        "\"fire_tv\": " + String.valueOf(MainActivity.getContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) + ", " +
        "\"low_power\": " + String.valueOf(MainActivity.getContext().getPackageManager().hasSystemFeature("amazon.hardware.low_power")) + ", " + 
        "\"stageRendering\": \"(" + getStageWidth() + " x " + getStageHeight() + ") * " + String.valueOf(1.0F / fScaleFactorStage) + "\"" +
        "}"; 
    }

    /**
     * Each call re-runs the memory queries and fidelity checks. The platform id and store id come
     * from their caches after their first use.
     */
    public static String GetPlatformInformation() {
        return
            "{ \"Platform\": " + "\"" + Platform.GetPlatformId() + "\", " +
            "\"OSVersion\": " + "\"" + android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")\", " +
            "\"OSMachine\": \"" + android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL + "\", " + 
            "\"MemoryTotal\": " + getMemoryTotal() + ", " +
            "\"MemoryAvailable\": " + getMemoryAvailable() + ", " +
            "\"Renderer\": " + getRendererInformation() + ", " + 
            "\"Displays\": " + getDisplays() + ", " + 
            "\"Locale\": " + "\"" + getCurrentLocale() + "\", " + 
            "\"Country\": " + "\"" + getCurrentCountry() + "\", " + 
            "\"Store\": " + "\"" + Platform.GetStoreId() + "\", " +
            "\"Fidelity\": " + "\"" + Platform.GetPlatformFidelity() + "\"" + 
            "}";
    }

    /**
     * Returns only the language code from the primary locale, the same value as getCurrentLocale.
     */
    public static String GetPlatformLocale() {
        return getCurrentLocale();
    }

}
