/*
 * Decides whether the device can run ARMv7 code by parsing ABI name strings. supportsArmV7 checks
 * the primary ABI first, then on Lollipop and later every entry of SUPPORTED_ABIS, stopping at the
 * first match. isArmV7 reads the numeric version that follows an "arm" prefix.
 */
package app.android;

import android.os.Build;

import java.util.Locale;

public class ArmVersionChecker
{
    public static Boolean supportsArmV7()
    {
        String arch = Build.CPU_ABI.toLowerCase(Locale.ENGLISH);
        arch = arch.toLowerCase(Locale.ENGLISH).replace("nto-", "");
        if (isArmV7(arch))
            return true;
        // SUPPORTED_ABIS exists only from API 21, so older devices are judged by CPU_ABI alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            for(String abi : Build.SUPPORTED_ABIS)
            {
                arch = abi.toLowerCase(Locale.ENGLISH).replace("nto-", "");
                if (isArmV7(arch)) return true;
            }
        }
        return false;
    }
    
    private static Boolean isArmV7(String arch) {
        // v7 = Major version 7
        // v7a = Major version 7, Minor version a
        // v7-a = Major version 7, Minor version a
        if (arch.startsWith("arm"))
        {
            try
            {
                // The version part starts after the first '-', or else after the first 'v':
                // "armeabi-v7a" gives "v7a" and "armv7" gives "7", while "armeabi" has neither and
                // yields false.
                int versionLocation = arch.indexOf('-');
                if (versionLocation == -1) versionLocation = arch.indexOf('v');
                if (versionLocation != -1) 
                {
                	String archSpecStr = arch.substring(versionLocation + 1);
                	// Removing v, m, a and separators, then dropping one trailing letter, turns
                	// "v7a" into 7 and "v6l" into 6; "arm64-v8a" gives 8 and passes.
                	archSpecStr = archSpecStr.replace("v", "").replace("m","").replace("a","").replace("-", "").replace(".", "");
                	int archSpec = Integer.parseInt(Character.isLetter(
                											archSpecStr.charAt(archSpecStr.length() - 1)) ?
                													archSpecStr.substring(0,archSpecStr.length() - 1) : 
                													archSpecStr);
                	// A value of 61 is mapped to 6 so that it stays below the threshold.
                	if (archSpec == 61)
                	{
                		archSpec = 6;
                	}
                	if (archSpec >= 7)
                		return true;
                }
            }
            catch (Exception ex)
            {
                // An empty or non-numeric remainder throws from charAt or parseInt and is counted
                // as not ARMv7.
                return false;
            }
        }
        return false;
    }
}
