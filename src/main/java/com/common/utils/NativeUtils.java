/*
 * Scans the memory map of the current process for a libc.so loaded from a path containing a
 * hard-coded package prefix. From that line it tells whether the process runs inside that host and
 * extracts the host's package name.
 */
package com.common.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从maps里判断是否在VMOS中
 */
public class NativeUtils {

    /**
     * 是否在VMOS引擎中
     */
    public static boolean isInVMOS() {
        // A missing or unreadable maps file is logged and gives false, the same as no match.
        boolean isInVMOS = false;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                // Only a line that maps a libc.so path and contains the prefix counts; the first
                // such line decides.
                if (line.contains("/libc.so") && line.contains("com.galtator")) { // /android/data/com.galtator.pro/files/nativelibs/0927/libc.so
                    isInVMOS = true;
                    break;
                }
            }
            return isInVMOS;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return isInVMOS;
    }

    /**
     * 在VMOS引擎中，获取引擎host的包名
     *
     * @return VMOS引擎的包名
     */
    public static String getVMOSPackageName() {
        String vmosPkgName = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("/libc.so") && line.contains("com.galtator")) { // /android/data/com.galtator.pro/files/nativelibs/0927/libc.so
                    // The unescaped dot matches any character, and the match runs until a
                    // character outside letters, digits, dots and underscores, so a path segment
                    // like prefix.pro/ gives prefix.pro. If nothing matches, the result stays
                    // null, since the loop still stops at this line.
                    Pattern p = Pattern.compile("com.galtator[\\.a-zA-Z0-9_]+");
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        vmosPkgName = m.group(0);
                    }
                    break;
                }
            }
            return vmosPkgName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return vmosPkgName;
    }

}
