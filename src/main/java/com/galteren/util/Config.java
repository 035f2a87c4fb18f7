/*
 * Holds build settings for the whole process in static fields: environment, CDN region, open
 * endpoint flag, difficulty display flag and partner id. Each field is mirrored into a private
 * SharedPreferences file. configure reads the app's manifest meta-data, clears the stored file and
 * writes fresh values through the setters. Each getter returns its static field when it is set.
 * Otherwise it loads the value from preferences, falls back to a default and caches the result.
 * The URL getters choose one string resource for each environment and region pair.
 */
package com.galteren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galteren.R;

public class Config {

    /*
     * Environment's / Region's Enumerations
     */
    public enum Environment {
        /**
         * The lower-case value is what gets stored in preferences, and it is matched
         * case-insensitively when read back.
         */
        PROD("prod"),
        QA("qa"),
        DEV("dev");

        private String value;

        Environment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The region only decides which of the two URL resources is chosen for each environment.
     */
    private enum RegionCDN {
        ROW,
        CHINA
    }

    /*
     * SharedPreferences keys
     */
    private static final String CONFIG_PREFERENCE = "configPreference";

    private static final String ENVIRONMENT = "environment";

    /**
     * useChinaCDN writes a literal key equal to this constant, so isChinaCDN reads back the same
     * entry.
     */
    private static final String REGION_CDN = "regionCDN";

    private static final String OPEN_ENDPOINT = "openEndPoint";

    private static final String SHOW_DIFFICULTY_LEVEL = "showDifficultyLevel"; //Show the difficulty level

    private static final String PARTNER_ID = "partnerID";

    /*
     * Static member variables
     */
    private static SharedPreferences configPreference;

    /**
     * Null means not yet loaded. It is filled by setEnvironment or by the first call to
     * getEnvironment.
     */
    private static Environment environment = null;

    private static RegionCDN regionCDN = null;

    /**
     * Boolean and Integer wrappers are used so that null can mean "not loaded yet" rather than
     * false or 0.
     */
    private static Boolean isOpenEndPoint = null;

    private static Boolean showDifficultyLevel = null;

    private static Integer partnerId = null;

    /*
     * Initializer methods
     */

    public static void configure(Context context, Integer partnerId) {
        // The assert is only checked when assertions are enabled at runtime.
        assert context != null;

        // Clears every stored value before the new ones are written. The static fields are not
        // reset here.
        initConfigPreference(context);

        PackageManager packageManager = context.getPackageManager();

        String packageName = context.getPackageName();

        // Throws Error if the package cannot be found.
        ApplicationInfo applicationInfo = getPackageApplicationInfo(
                packageManager,
                packageName,
                PackageManager.GET_META_DATA
        );

        // If the bundle is null, none of the four values is set: the fields keep whatever they
        // held, and the file stays empty.
        if (applicationInfo.metaData != null) {
            String environment = applicationInfo.metaData.getString("build.deployment.environment");
            if (environment != null) {
                Config.setEnvironment(environment);
            } else {
                // A missing environment key selects production.
                Config.setEnvironment(Environment.PROD.getValue());
            }

            // Bundle.getBoolean returns false for an absent key, so a missing flag selects the
            // rest-of-world region and leaves the other flags false.
            Boolean useChinaCDN = applicationInfo.metaData.getBoolean("build.china");
            Config.useChinaCDN(useChinaCDN);

            Boolean isOpenEndPoint = applicationInfo.metaData.getBoolean("build.openEndPoint");
            Config.setOpenEndPoint(isOpenEndPoint);

            Boolean showDifficultyLevel = applicationInfo.metaData.getBoolean("build.showDifficultyLevel");
            Config.setShowDifficultyLevel(showDifficultyLevel);
        }
        // A null partnerId leaves the field unchanged. Because the file was just cleared, a later
        // load with an empty field returns 2.
        if (partnerId != null) {
            Config.setPartnerId(partnerId);
        }

        printConfiguration();
    }

    protected static void printConfiguration() {
        Log.d("Config", "Environment: " + environment);
        Log.d("Config", "RegionCDN: " + regionCDN);
        Log.d("Config", "PartnerID: " + partnerId);
        Log.d("Config", "OpenEndPoint: " + isOpenEndPoint);
        Log.d("Config", "Show Difficulty: " + showDifficultyLevel);
    }

    /*
     * Setter pass-through methods
     */

    public static void setEnvironment(String environment) {
        // For example, "QA" selects QA and is stored as "qa", while "staging" throws Error before
        // anything is written.
        if (environment.equalsIgnoreCase(Environment.PROD.getValue())) {
            Config.environment = Environment.PROD;
        } else if (environment.equalsIgnoreCase(Environment.QA.getValue())) {
            Config.environment = Environment.QA;
        } else if (environment.equalsIgnoreCase(Environment.DEV.getValue())) {
            Config.environment = Environment.DEV;
        } else {
            throw new Error(
                    String.format(
                            "Not supported environment: %s",
                            environment
                    )
            );
        }
        // commit writes synchronously, so the value is on disk before this returns.
        configPreference
                .edit()
                .putString(
                        ENVIRONMENT,
                        Config.environment.getValue()
                )
                .commit();
    }



    /*
     * Getter methods
     */

    protected static Environment getEnvironment(Context context) {
        Environment environment;

        if (Config.environment != null) {
            environment = Config.environment;
        } else {
            // A missing key reads as the production value.
            String environmentValue = getConfigPreference(context).getString(ENVIRONMENT, Environment.PROD.getValue());

            // Unlike setEnvironment, an unrecognised stored string does not throw; it falls
            // through to PROD.
            if (environmentValue.equalsIgnoreCase(Environment.PROD.getValue())) {
                Config.environment = Environment.PROD;
            } else if (environmentValue.equalsIgnoreCase(Environment.QA.getValue())) {
                Config.environment = Environment.QA;
            } else if (environmentValue.equalsIgnoreCase(Environment.DEV.getValue())) {
                Config.environment = Environment.DEV;
            } else {
                // Default to production environment
                Config.environment = Environment.PROD;
            }

            environment = Config.environment;
        }

        return environment;

    }

    public static void useChinaCDN(Boolean useChinaCDN) {
        // If assertions are off, a null argument throws NullPointerException when it is unboxed in
        // the if below.
        assert (useChinaCDN != null);

        if (useChinaCDN) {
            Config.regionCDN = RegionCDN.CHINA;
            configPreference.edit().putBoolean("regionCDN", true).commit();
        } else {
            Config.regionCDN = RegionCDN.ROW;
            configPreference.edit().putBoolean("regionCDN", false).commit();
        }
    }

    public static boolean isChinaCDN(Context context) {
        boolean isCDNChina = false;

        if (regionCDN != null) {
            isCDNChina = regionCDN.equals(RegionCDN.CHINA);
        } else {

            // An absent key reads as false, which selects ROW. Either result is cached in
            // regionCDN, so later calls skip the preferences.
            if (getConfigPreference(context).getBoolean(REGION_CDN, false)) {
                isCDNChina = true;
                regionCDN = RegionCDN.CHINA;
            } else {
                regionCDN = RegionCDN.ROW;
            }

        }
        return isCDNChina;
    }

    public static boolean isOpenEndPoint(Context context) {
        boolean isOpenEndPoint = false;

        if (Config.isOpenEndPoint != null) {
            isOpenEndPoint = Config.isOpenEndPoint.booleanValue();
        } else {
            // The stored flag is read once and cached, and reads as false when absent.
            boolean isAlreadyOpenEndPoint = getConfigPreference(context).getBoolean(OPEN_ENDPOINT, false);

            Config.isOpenEndPoint = Boolean.valueOf(isAlreadyOpenEndPoint);

            isOpenEndPoint = Config.isOpenEndPoint.booleanValue();
        }
        return isOpenEndPoint;
    }

    public static void setOpenEndPoint(boolean isOpenEndPoint) {
        Config.isOpenEndPoint = Boolean.valueOf(isOpenEndPoint);

        configPreference.edit().putBoolean(OPEN_ENDPOINT, isOpenEndPoint).commit();
    }

    public static boolean isShowDifficultyLevel(Context context) {
        boolean showDifficultyLevel;

        if (Config.showDifficultyLevel != null) {
            showDifficultyLevel = Config.showDifficultyLevel.booleanValue();
        } else {
            boolean isShowDifficultyLevel = getConfigPreference(context).getBoolean(
                    SHOW_DIFFICULTY_LEVEL,
                    false);

            Config.showDifficultyLevel = Boolean.valueOf(isShowDifficultyLevel);

            showDifficultyLevel = Config.showDifficultyLevel.booleanValue();
        }
        return showDifficultyLevel;
    }

    public static void setShowDifficultyLevel(Boolean showDifficultyLevel) {
        // Boolean.valueOf unboxes the argument, so a null argument throws NullPointerException.
        Config.showDifficultyLevel = Boolean.valueOf(showDifficultyLevel);

        configPreference.edit().putBoolean(SHOW_DIFFICULTY_LEVEL, showDifficultyLevel).commit();
    }

    public static Integer getPartnerId (Context context) {
        Integer partnerID;
        if (partnerId != null) {
            partnerID = partnerId;
        } else {
            // Falls back to 2 when no id is stored, and caches whatever is read.
            partnerID = getConfigPreference(context).getInt(PARTNER_ID, 2);
            partnerId = partnerID;
        }
        return partnerID;
    }

    public static void setPartnerId(Integer partnerId) {
        Config.partnerId = partnerId;
        // putInt unboxes partnerId, so a null argument throws NullPointerException after the field
        // has already been set.
        configPreference.edit().putInt(PARTNER_ID, partnerId).commit();
    }

    public static String getRecognizerUrl(Context context) {
        assert (context != null);

        Integer resourceID;

        // The region comes through isChinaCDN, so after a process restart the stored region
        // still applies.
        switch(getEnvironment(context)) {
            case PROD:
                if (isChinaCDN(context)) {
                    resourceID = R.string.recognizer_url_prod_china;
                } else {
                    resourceID = R.string.recognizer_url_prod_row;
                }
                break;
            case QA:
                if (isChinaCDN(context)) {
                    resourceID = R.string.recognizer_url_qa_china;
                } else {
                    resourceID = R.string.recognizer_url_qa_row;
                }
                break;
            case DEV:
                if (isChinaCDN(context)) {
                    resourceID = R.string.recognizer_url_dev_china;
                } else {
                    resourceID = R.string.recognizer_url_dev_row;
                }
                break;
            // getEnvironment returns one of the three constants, so this branch is reached only if
            // a constant is added without a matching case.
            default:
                throw new Error(
                        String.format(
                                "Environment not in case statement: %s",
                                environment.getValue()
                        )
                );
        }

        return getResourceValue(context, resourceID);
    }

    public static String getBridgeApiUrl(Context context) {
        assert (context != null);

        Integer resourceID;

        // Same selection as getRecognizerUrl: for example, QA with the CHINA region gives
        // bridge_api_url_qa_china.
        switch(getEnvironment(context)) {
            case PROD:
                if (isChinaCDN(context)) {
                    resourceID = R.string.bridge_api_url_prod_china;
                } else {
                    resourceID = R.string.bridge_api_url_prod_row;
                }
                break;
            case QA:
                if (isChinaCDN(context)) {
                    resourceID = R.string.bridge_api_url_qa_china;
                } else {
                    resourceID = R.string.bridge_api_url_qa_row;
                }
                break;
            case DEV:
                if (isChinaCDN(context)) {
                    resourceID = R.string.bridge_api_url_dev_china;
                } else {
                    resourceID = R.string.bridge_api_url_dev_row;
                }
                break;
            default:
                throw new Error(
                        String.format(
                                "Environment not in case statement: %s",
                                environment.getValue()
                        )
                );
        }

        return getResourceValue(context, resourceID);
    }

    public static String getReportcardApiUrl(Context context) {
        assert (context != null);

        Integer resourceID;

        // Same selection again: for example, PROD with the ROW region gives
        // reportcard_api_url_prod_row.
        switch(getEnvironment(context)) {
            case PROD:
                if (isChinaCDN(context)) {
                    resourceID = R.string.reportcard_api_url_prod_china;
                } else {
                    resourceID = R.string.reportcard_api_url_prod_row;
                }
                break;
            case QA:
                if (isChinaCDN(context)) {
                    resourceID = R.string.reportcard_api_url_qa_china;
                } else {
                    resourceID = R.string.reportcard_api_url_qa_row;
                }
                break;
            case DEV:
                if (isChinaCDN(context)) {
                    resourceID = R.string.reportcard_api_url_dev_china;
                } else {
                    resourceID = R.string.reportcard_api_url_dev_row;
                }
                break;
            default:
                throw new Error(
                        String.format(
                                "Environment not in case statement: %s",
                                environment.getValue()
                        )
                );
        }

        return getResourceValue(context, resourceID);
    }

    /*
     * Helper methods
     */

    protected static String getResourceValue(Context context, int resourceID) {
        return context.getString(resourceID);
    }

    public static ApplicationInfo getPackageApplicationInfo(
            PackageManager packageManager,
            String packageName,
            int flag
    ) {
        assert (packageManager != null);
        assert (packageName != null);
        ApplicationInfo applicationInfo;

        try {
            // With GET_META_DATA, the metaData bundle that configure reads is filled in.
            applicationInfo = packageManager.getApplicationInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The checked exception becomes an unchecked Error, so callers do not need to handle
            // it.
            throw new Error(String.format("Package name not found: %s", packageName));
        }

        return applicationInfo;
    }

    /*
     * Preference helper methods
     */

    protected static void initConfigPreference(Context context) {
        configPreference = context.getSharedPreferences(CONFIG_PREFERENCE, Context.MODE_PRIVATE);
        // Every initialisation wipes the stored settings, so values persisted by an earlier
        // configure call are lost.
        clearConfigPreference(configPreference);
    }

    protected static void clearConfigPreference(SharedPreferences configPreference) {
        configPreference.edit().clear().commit();
    }

    protected static SharedPreferences getConfigPreference(Context context) {
        SharedPreferences configPreference;

        // Reuses the cached handle. When getters run before configure, the file is opened lazily
        // and cached, which also lets the setters work afterwards.
        if (Config.configPreference != null) {
            configPreference = Config.configPreference;
        } else {
            configPreference = context.getSharedPreferences(CONFIG_PREFERENCE, Context.MODE_PRIVATE);

            Config.configPreference = configPreference;
        }

        return configPreference;
    }

}
