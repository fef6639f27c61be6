/*
 * Reads and rewrites key=value properties files. Every call loads the whole file, and a write
 * changes one key and stores the whole set back. The one-argument variants use the fixed
 * CONFIG_PATH, and the synchronized path variants serialise callers only within this process,
 * through the class lock.
 */
package com.common.utils;

import com.common.utils.log.DBLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 读写本地属性文件(key=value)。只给 key 的方法读写默认的配置文件。
 */
public class VMProperUtil {

    private static final String TAG = VMProperUtil.class.getSimpleName();

    static final String CONFIG_PATH = "/data/data/com.galtator.app/osimg/r/ot01/vmos.prop";

    public static String getConfigProperties(String key) {
        return getConfigProperties(CONFIG_PATH, key);
    }

    /**
     * Returns null when the key is absent, or when the file is missing or unreadable, because load
     * then yields an empty set.
     */
    public static synchronized String getConfigProperties(String path, String key) {
        return load(path).getProperty(key);
    }

    public static void writeDateToLocalFile(String key, String value) {
        writeDateToLocalFile(CONFIG_PATH, key, value);
    }

    /**
     * Load, modify and store all run under the class lock, so two writers in this process cannot
     * drop each other's keys.
     */
    public static synchronized void writeDateToLocalFile(String path, String key, String value) {
        Properties properties = load(path);
        properties.setProperty(key, value);
        save(path, properties);
    }

    public static synchronized void removeDateToLocalFile(String path, String key) {
        Properties properties = load(path);
        // Removing a key that is absent still rewrites the file.
        properties.remove(key);
        save(path, properties);
    }

    private static Properties load(String path) {
        Properties properties = new Properties();
        File file = new File(path);
        // A missing file is treated as an empty property set, not as an error.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // Read errors are only logged, in debug builds, and whatever was loaded is
                // returned.
                DBLogUtil.d(TAG, "load " + path + " e:" + e);
            }
        }
        return properties;
    }

    private static void save(String path, Properties properties) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The mkdirs result is not checked; if the directory is still missing, the open below
            // throws and is logged.
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // store writes a timestamp comment and escapes keys and values; comments and key order
            // from the old file are not kept.
            properties.store(out, null);
        } catch (IOException e) {
            DBLogUtil.d(TAG, "save " + path + " e:" + e);
        }
    }
}
