/*
 * Extracts bundled native libraries into the app's files directory, loads them once per process,
 * and queries the native PlatformInfo for CPU family, feature bits and core count. Two static
 * flags record which library has loaded, so later calls skip extraction and loading. The
 * description methods (getCpuFamily, getCpuFeatures, getPlatform) load the main library on demand,
 * turn the numeric family code and feature bitmask into text, and log it. isSupportedPlatform
 * combines a PlatformCheck gate with those native values to decide whether the scanner may run.
 * getID separately builds a device identifier and persists it in private SharedPreferences.
 */
package com.ixrerex.netswipe.sdk.ocr;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ixrerex.netswipe.sdk.util.PlatformCheck;
import com.ixrerex.netswipe.sdk.util.log.DebugLog;
import com.ixrerex.ocr.impl.smartEngines.swig.PlatformInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class LibLoader {

	private static final String TAG = "Platform";
	/**
	 * Process-wide flags, set only after System.load succeeds, so a failed load leaves them false
	 * and the next call retries.
	 */
	private static boolean IXREREX_LIB_IS_LOADED = false;
	private static boolean JNI_INTERFACE_LIB_IS_LOADED = false;

    /**
     * Returns the native core count as a decimal string, for example 4 becomes "4"; the context
     * argument is not read.
     */
    public static String getCpuCount(Context context) {
        int currentSetThreadCount = PlatformInfo.getCpuCount();
        return Integer.toString(currentSetThreadCount);
    }

    // this value depends on the cpuFamily, therefore it should be read from ixrerexLib
    public static String getCpuFamily(Context context) {
        // PlatformInfo calls go to native code, so the main library is loaded first when it is not
        // yet in the process.
        if (!IXREREX_LIB_IS_LOADED) {
            loadIxrerexLib(context);
        }
        String platform = "";
        int currentSetPlatform = PlatformInfo.getCpuFamily();

        // Family codes 1, 2 and 3 map to names; any other code is echoed, so 0 yields "UNKNOWN
        // (0)".
        switch (currentSetPlatform) {
            case 1:
                platform = "ARM";
                break;
            case 2:
                platform = "X86";
                break;
            case 3:
                platform = "MIPS";
                break;
            default:
                platform = "UNKNOWN (" + currentSetPlatform + ")";
                break;

        }
        return platform;
    }

    // this value depends on the cpuFamily, therefore it should be read from ixrerexLib
    public static String getCpuFeatures(Context context) {
        if (!IXREREX_LIB_IS_LOADED) {
            loadIxrerexLib(context);
        }
        int currentSetPlatform = PlatformInfo.getCpuFamily();
        int currentSetFeatures = PlatformInfo.getCpuFeatures(); // returns bitmask of set cpu features
        String features = "";
        // Bits are read only for families 1 and 2; for ARM a mask of 5 (bits 1 and 4) gives "ARMv7
        // NEON ", with a trailing space, and other families give an empty string.
        switch (currentSetPlatform) {
            case 1:
                if ((currentSetFeatures & 1) == 1) {
                    features += "ARMv7 ";
                }
                if ((currentSetFeatures & 2) == 2) {
                    features += "VFPv3 ";
                }
                if ((currentSetFeatures & 4) == 4) {
                    features += "NEON ";
                }
                if ((currentSetFeatures & 8) == 8) {
                    features += "LDREX_STREX ";
                }
                break;
            case 2:
                if ((currentSetFeatures & 1) == 1) {
                    features += "SSSE3 ";
                }
                if ((currentSetFeatures & 2) == 2) {
                    features += "POPCNT ";
                }
                if ((currentSetFeatures & 4) == 4) {
                    features += "MOVBE ";
                }
                break;

            default:
                break;
        }
        return features;
    }

    /* Returns a persistent device id. The id stored locally is used if present. Otherwise the ANDROID_ID is read,
    * skipping the known duplicate value '9774d56d682e549c'. If that fails, the serial is used, and as a last resort
    * a random UUID. The result is stored locally.
    */
    public static String getID(Context context) {
        String id = null;
        // Reads the cached id first; a stored value short-circuits both the Settings lookup and
        // the serial fallback.
        SharedPreferences prefs = context.getSharedPreferences("UniqueID", Context.MODE_PRIVATE);
        id = prefs.getString("userId", null);
        if (id == null || id.equals("")) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A null, empty or listed value is turned into null so the next fallback runs;
                // accepted values are upper-cased.
                if (id != null && id.length() > 0 && !id.equals("9774d56d682e549c")) {
                    id = id.toUpperCase();
                }
                else id = null;
            }
            catch (Exception e) {
                id = null;
            }
        }
        // The serial fallback runs only on API level 9 or later, because getSerial reads
        // Build.SERIAL.
        if ((id == null || id.equals("")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                id = getSerial();
            } catch (Exception e) {
                id = null;
            }
        }
        if (id == null || id.equals("")) {
            UUID uuid = UUID.randomUUID();
            // Replacing each dash with '0' keeps the 36-character length while leaving only hex
            // digits and zeros.
            id = uuid.toString();
            id = id.replace('-', '0');
        }
        // The id is written back on every call, including when it came from preferences, so later
        // calls return the same value.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userId", id);
        editor.commit();
        return id;
    }

    public static String getPlatform(Context context) {
        if (!IXREREX_LIB_IS_LOADED) {
            loadIxrerexLib(context);
        }
        String platform;
        int currentSetPlatform = PlatformInfo.getCpuFamily();
        int currentSetFeatures = PlatformInfo.getCpuFeatures(); // returns bitmask of set cpu features
        int cpuCount = PlatformInfo.getCpuCount();

        // For family 1 with mask 5 and 4 cores, the result is "cpuFamily = ARM\ncpuFeatures =
        // ARMv7 NEON\ncpuCount = 4\n".
        switch (currentSetPlatform) {
            case 1:

                DebugLog.log(TAG, "cpuFamily=ANDROID_CPU_FAMILY_ARM");
                platform = "cpuFamily = ARM" + "\n";
                // The cpuFeatures line is added only when at least one bit is set; a mask of 0
                // leaves just the family line.
                if (currentSetFeatures > 0) {
                    platform = "cpuFamily = ARM" + "\n";
                    platform += "cpuFeatures =";
                    if ((currentSetFeatures & 1) == 1) {
                        DebugLog.log(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_ARMv7");
                        platform += " ARMv7";
                    }
                    if ((currentSetFeatures & 2) == 2) {
                        DebugLog.log(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_VFPv3");
                        platform += " VFPv3";
                    }
                    if ((currentSetFeatures & 4) == 4) {
                        DebugLog.log(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_NEON");
                        platform += " NEON";
                    }
                    if ((currentSetFeatures & 8) == 8) {
                        DebugLog.log(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_LDREX_STREX");
                        platform += " LDREX_STREX";
                    }
                    platform += "\n";
                }
                break;
            case 2:
                DebugLog.log(TAG, "isSupportedPlatform cpuFamily=ANDROID_CPU_FAMILY_X86");
                platform = "cpuFamily = X86" + "\n";
                if (currentSetFeatures > 0) {
                    platform = "cpuFamily = X86" + "\n";
                    platform += "cpuFeatures =";
                    if ((currentSetFeatures & 1) == 1) {
                        DebugLog.log(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_SSSE3");
                        platform += " SSSE3";
                    }
                    if ((currentSetFeatures & 2) == 2) {
                        DebugLog.log(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_POPCNT");
                        platform += " POPCNT";
                    }
                    if ((currentSetFeatures & 4) == 4) {
                        DebugLog.log(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_MOVBE");
                        platform += " MOVBE";
                    }
                    platform += "\n";
                }
                break;
            case 3:
                DebugLog.log(TAG, "isSupportedPlatform cpuFamily=ANDROID_CPU_FAMILY_MIPS");
                platform = "cpuFamily = MIPS" + "\n";
                break;
            case 0:
            default:
                DebugLog.log(TAG, "isSupportedPlatform cpuFamily=ANDROID_CPU_FAMILY_UNKNOWN (" + currentSetPlatform + ")");
                platform = "cpuFamily = UNKNOWN (" + currentSetPlatform + ")" + "\n";
                break;
        }
        DebugLog.log(TAG, "\tcpuCount=" + cpuCount);
        // Every branch ends its text with a newline, so the core-count line always starts on a new
        // line.
        platform += "cpuCount = " + cpuCount + "\n";
        return platform;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getSerial() {
        return Build.SERIAL.toUpperCase();
    }

    public static boolean isSupportedPlatform(Context context) {
        boolean isSupportedPlatform = false;
        DebugLog.log(TAG, "isSupportedPlatform");
        // A support level of 0 returns false before any native library is extracted or loaded.
        if (PlatformCheck.getSupportLevel(context) == 0) return false;
        if (!IXREREX_LIB_IS_LOADED) {
            loadIxrerexLib(context);
        }
        // The returned text is discarded; the call serves only to write the platform details to
        // the debug log.
        getPlatform(context);
        int currentSetPlatform = PlatformInfo.getCpuFamily();
        int currentSetFeatures = PlatformInfo.getCpuFeatures(); // returns bitmask of set cpu features

        // Only family 1 with bit 1 set in the feature mask counts as supported; every other family
        // and mask returns false.
        switch (currentSetPlatform) {
            case 1:
                if ((currentSetFeatures & 1) == 1) {
                    isSupportedPlatform = true;
                }
                break;
        }

        return isSupportedPlatform;
    }

    public static boolean loadJniInterfaceLib(Context context) {
        DebugLog.log(TAG, "loadJniInterfaceLib");
        if (JNI_INTERFACE_LIB_IS_LOADED) {
            return true;
        }

        // The library lives in the app's private files directory because System.load needs an
        // absolute file path.
        String path = new File(context.getFilesDir(), "libjniInterface.so").getPath();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // if the stored checksum differs from the current checksum, extract the lib again
        if (sharedPref.getString("LIB_JNI_INTERFACE_CHECKSUM", "").compareTo(BuildInfo.jniInterfaceChecksum) != 0){
            // This block runs only when the stored checksum differs from
            // BuildInfo.jniInterfaceChecksum, including on first run when nothing is stored, which
            // compares as an empty string.
            byte buffer[] = new byte[2048];
            int len;

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = LibLoader.class.getResourceAsStream("libjniInterface");
                fos = new FileOutputStream(path);
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                // The checksum is saved only after the copy completes, so an interrupted write is
                // repeated on the next call.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("LIB_JNI_INTERFACE_CHECKSUM", BuildInfo.jniInterfaceChecksum);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(is);
                closeQuietly(fos);
            }
        }
        // With a matching checksum, the file already on disk is loaded without copying.
        System.load(path);
        JNI_INTERFACE_LIB_IS_LOADED = true;
        return true;
    }


    public static boolean loadIxrerexLib(Context context) {
        DebugLog.log(TAG, "loadIxrerexLib");
        if (IXREREX_LIB_IS_LOADED) {
            return true;
        }

        byte buffer[] = new byte[2048];
        int len;

        // Unlike the interface library, this one is copied from resources on every first load in a
        // process, with no checksum check.
        String path = new File(context.getFilesDir(), "libjumio.so").getPath();

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = LibLoader.class.getResourceAsStream("libjumio");
            fos = new FileOutputStream(path);
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
        // If System.load throws, the flag stays false and the exception reaches the caller.
        System.load(path);
        IXREREX_LIB_IS_LOADED = true;
        return true;
    }

    private static void closeQuietly(Closeable c) {
        // Exceptions from close are swallowed so cleanup in finally cannot replace the result
        // already chosen in try or catch.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean requiredAPI(int requiredAPI) {
        // Returns true when the running API level is at least the requested one, e.g. 21 against
        // 19 gives true.
        int androidApiVersion = Build.VERSION.SDK_INT;
        return androidApiVersion >= requiredAPI ? true : false;
    }
}
