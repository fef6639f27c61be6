/*
 * Reads and writes app settings as key/value pairs in property files through VMProperUtil, using
 * either this class's own files or the shared VMProperUtil.CONFIG_PATH file. Getters return a
 * caller's default or a fixed fallback when the stored value is missing or empty. The ADB methods
 * first set a live system property by reflection and then record the same value in the config
 * file, and isOpenAdb reads only that record. Share-file status is kept as one JSON array string,
 * which addShareFileStatus reads, extends and writes back whole.
 */
package com.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.common.BuildConfig;
import com.common.utils.log.DBLogUtil;
import com.common.utils.log.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SettingUtil {
    /**
     * Source-retained annotation used only to group the path and key of the debug-toggle file;
     * nothing is annotated with it, and its constants are read directly by setIsDebug2Config and
     * isDebug.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ToggleDebug {
        String KEY_PATH = "/data/data/com.galtator.app/osimg/r/ot01/toggle_debug.prop";
        String KEY_NAME = "toggle_debug_key";
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ShareFileStatus {
        String KEY_PATH = "/data/data/com.galtator.app/osimg/r/ot01/share_file_status.prop";
        String KEY_NAME = "share_file_status_key";
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ShareFileInfo {
        String KEY_PATH = "/data/data/com.galtator.app/osimg/r/ot01/share_file_info.prop";
        String KEY_NAME = "share_file_info_key";
    }

    private static final String TAG = SettingUtil.class.getSimpleName();

    /**
     * One file holds the face, button-style and recommend-URL keys; each key is read and written
     * on its own.
     */
    static final String SETTING_PATH = "/data/data/com.galtator.app/osimg/r/ot01/mysetting.prop";
    static final String SETTING_FACE_KEY = "setting_face";

    static final String SETTING_BUTTON_STYLE_KEY = "button_style";
    public static final String SETTING_BUTTION_STYLE1 = "button_style1";
    public static final String SETTING_BUTTION_STYLE2 = "button_style2";

    /**
     * These are the only values setFaceEnble writes; getFaceEnble treats any other non-empty text
     * as false.
     */
    static final String ON = "on";
    static final String OFF = "off";

    /**
     * 人脸认证开关持久化
     */
    public static boolean getFaceEnble(boolean defaultValue) {
        // Stored "on" gives true; "off" or any other non-empty text gives false; a missing or
        // empty value gives defaultValue.
        String status = VMProperUtil.getConfigProperties(SETTING_PATH, SETTING_FACE_KEY);
        if (TextUtils.isEmpty(status)) {
            return defaultValue;
        } else {
            if (TextUtils.equals(ON, status)) {
                return true;
            }
        }
        return false;
    }

    public static void setFaceEnble(boolean enble) {
        VMProperUtil.writeDateToLocalFile(SETTING_PATH, SETTING_FACE_KEY, enble ? ON : OFF);
    }

    public static String getButtonStyle(String defaultValue) {
        // The stored text is returned unchecked, so it need not be one of the two style constants
        // above.
        String style = VMProperUtil.getConfigProperties(SETTING_PATH, SETTING_BUTTON_STYLE_KEY);
        if (TextUtils.isEmpty(style)) {
            return defaultValue;
        } else {
            return style;
        }
    }

    public static void setButtonStyle(String value) {
        VMProperUtil.writeDateToLocalFile(SETTING_PATH, SETTING_BUTTON_STYLE_KEY, value);
    }

    /**
     * tcp连接adb方法
     */
    public static void openAdb() {
        try {
            // SystemProperties is reached by reflection; set is static, so the Class object passed
            // to invoke as receiver is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.setAccessible(true);
            // If this call or any lookup before it throws, the catch blocks skip the file write
            // below, so isOpenAdb keeps its previous answer.
            set.invoke(c, "service.adb.tcp.port", "5666");
            // This mirrored record, not the live property, is what isOpenAdb checks.
            VMProperUtil.writeDateToLocalFile(VMProperUtil.CONFIG_PATH, "service.adb.tcp.port", "5666");
        } catch (ClassNotFoundException e) {
            DBLogUtil.d(TAG, "openAdb e:" + e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            DBLogUtil.d(TAG, "openAdb e:" + e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            DBLogUtil.d(TAG, "openAdb e:" + e);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            DBLogUtil.d(TAG, "openAdb e:" + e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            DBLogUtil.d(TAG, "openAdb e:" + e);
            e.printStackTrace();
        }
    }

    /**
     * adb是否打开
     */
    public static boolean isOpenAdb() {
        // True only after openAdb has fully succeeded and closeAdb has not since removed the
        // record.
        String adbPort = VMProperUtil.getConfigProperties(VMProperUtil.CONFIG_PATH, "service.adb.tcp.port");
        if (TextUtils.equals(adbPort, "5666")) {
            return true;
        }
        return false;
    }

    /**
     * 获取保存的网络地址
     */
    public static String getWifiIp() {
        String wifiIp = VMProperUtil.getConfigProperties(VMProperUtil.CONFIG_PATH, "wifiIp");
        // The stored marker "no" is handled like a missing value; both give an empty string, so
        // callers never receive null here.
        if (TextUtils.equals(wifiIp, "no")) {
            return "";
        }
        if (TextUtils.isEmpty(wifiIp)) {
            return "";
        }
        return wifiIp;
    }

    /**
     * 关闭tcp连接adb
     */
    public static void closeAdb() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.setAccessible(true);
            // An empty value clears the live port; removing the record afterwards makes isOpenAdb
            // return false.
            set.invoke(c, "service.adb.tcp.port", "");
            VMProperUtil.removeDateToLocalFile(VMProperUtil.CONFIG_PATH, "service.adb.tcp.port");
        } catch (ClassNotFoundException e) {
            DBLogUtil.d(TAG, "closeAdb e:" + e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            DBLogUtil.d(TAG, "closeAdb e:" + e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            DBLogUtil.d(TAG, "closeAdb e:" + e);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            DBLogUtil.d(TAG, "closeAdb e:" + e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            DBLogUtil.d(TAG, "closeAdb e:" + e);
            e.printStackTrace();
        }
    }

    static final String RECOMMEND_URL_KET = "recommend_url_key";

    public void savaRecommend() {

    }

    /**
     * Stored in the shared settings file; getRecommendUrl returns the raw value with no default
     * applied.
     */
    public static void saveRecommendUrl(String url) {
        VMProperUtil.writeDateToLocalFile(SETTING_PATH, RECOMMEND_URL_KET, url);
    }

    public static String getRecommendUrl() {
        return VMProperUtil.getConfigProperties(SETTING_PATH, RECOMMEND_URL_KET);
    }

    /**
     * 保存文件上传信息
     */
    public static void setShareFileInfo(String info) {
        VMProperUtil.writeDateToLocalFile(ShareFileInfo.KEY_PATH, ShareFileInfo.KEY_NAME, info);
    }

    /**
     * 获取文件上传信息
     */
    public static String getShareFileInfo() {
        return VMProperUtil.getConfigProperties(ShareFileInfo.KEY_PATH, ShareFileInfo.KEY_NAME);
    }

    /**
     * 移除文件上传信息
     */
    public static void removeShareFileInfo() {
        VMProperUtil.removeDateToLocalFile(ShareFileInfo.KEY_PATH, ShareFileInfo.KEY_NAME);
    }

    /**
     * 设置分享文件信息状态
     */
    public static void setShareFileStatus(List<com.common.beans.fileshare.ShareFileStatus> status) {
        // The whole list is serialized and replaces whatever array was stored before.
        String s = JSON.toJSONString(status);
        LogUtils.i(TAG, "setShareFileStatus: " + s);
        VMProperUtil.writeDateToLocalFile(ShareFileStatus.KEY_PATH, ShareFileStatus.KEY_NAME, s);
    }

    /**
     * 添加信息
     */
    public static void addShareFileStatus(com.common.beans.fileshare.ShareFileStatus status) {
        List<com.common.beans.fileshare.ShareFileStatus> shareFileStatuses;
        // Read-modify-write on the stored array: for example, a stored list of two entries becomes
        // three after one call.
        String saveInfo = getShareFileStatus();
        // A missing or empty record starts a fresh list instead of parsing.
        if ((saveInfo == null) || (saveInfo.equals(""))) {
            shareFileStatuses = new ArrayList<>();
        } else {
            shareFileStatuses = JSON.parseArray(saveInfo, com.common.beans.fileshare.ShareFileStatus.class);
        }
        shareFileStatuses.add(status);
        String s = JSON.toJSONString(shareFileStatuses);
        LogUtils.i(TAG, "addShareFileStatus: " + s);
        VMProperUtil.writeDateToLocalFile(ShareFileStatus.KEY_PATH, ShareFileStatus.KEY_NAME, s);
    }

    /**
     * 获取分享文件信息状态
     */
    public static String getShareFileStatus() {
        // Returns the raw JSON text; callers must parse it into status objects themselves.
        return VMProperUtil.getConfigProperties(ShareFileStatus.KEY_PATH, ShareFileStatus.KEY_NAME);
    }

    /**
     * 移除分享文件信息状态
     */
    public static void removeShareFileStatus() {
        VMProperUtil.removeDateToLocalFile(ShareFileStatus.KEY_PATH, ShareFileStatus.KEY_NAME);
    }

    /**
     * 导航栏是不是在右边
     */
    public static boolean isNavigationBarRight() {
        // Value "1" means right and "0" means left; an empty or any other value makes this and
        // isNavigationBarLeft both return false.
        String type = VMProperUtil.getConfigProperties(VMProperUtil.CONFIG_PATH, "ro.navigationbar");
        Log.i(TAG, "type: " + type);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return TextUtils.equals(type, "1");
    }

    /**
     * 导航栏是不是在左边
     */
    public static boolean isNavigationBarLeft() {
        String type = VMProperUtil.getConfigProperties(VMProperUtil.CONFIG_PATH, "ro.navigationbar");
        Log.i(TAG, "type: " + type);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return TextUtils.equals(type, "0");
    }


    /**
     * 设置是否debug，配置路径：/data/data/com.galtator.app/osimg/r/ot01/toggle_debug.prop
     */
    public static void setIsDebug2Config(boolean debug) {
        // Written as the text "true" or "false", which isDebug parses back.
        VMProperUtil.writeDateToLocalFile(ToggleDebug.KEY_PATH, ToggleDebug.KEY_NAME, String.valueOf(debug));
    }

    /**
     * 是否开启测试调试内容
     */
    public static boolean isDebug() {
        String p = VMProperUtil.getConfigProperties(ToggleDebug.KEY_PATH, ToggleDebug.KEY_NAME);
        // Boolean.valueOf gives true only for "true" in any letter case and false for null, and
        // BuildConfig.DEBUG forces true in debug builds whatever the file says.
        return Boolean.valueOf(p) || BuildConfig.DEBUG;
    }


    public static String getBrand() {
        return VMProperUtil.getConfigProperties(VMProperUtil.CONFIG_PATH, "ro.product.brand");
    }

    public static String getVersionRelease() {
        return VMProperUtil.getConfigProperties(VMProperUtil.CONFIG_PATH, "ro.build.version.release");
    }


    /**
     * 是否是华为/荣耀的Android10
     */
    public static boolean isHuewei10() {
        // Brand and release are read from the config file, not from the running platform's build
        // fields.
        String brand = getBrand();
        String version = getVersionRelease();
        boolean isHuewei = false;
        // Lowercasing makes the comparison ignore the case of the stored brand; it must equal one
        // of two brand names exactly.
        if (brand.toLowerCase().equals("huawei") || brand.toLowerCase().equals("honor")) {
            isHuewei = true;
        }
        if (isHuewei) {
            // Prefix match, so releases such as "10" and "10.0" both count.
            return version.startsWith("10");
        }
        return false;
    }

    /**
     * 关闭root
     */
    public static void closeRoot() {
        // Closing root writes a marker value; openRoot removes the key rather than writing another
        // value.
        VMProperUtil.writeDateToLocalFile(VMProperUtil.CONFIG_PATH, "vmos_root", "disenable");
    }

    /**
     * 是否关闭root
     */
    public static boolean isCloseRoot() {
        // True only while that exact marker is stored; absence or any other value counts as root
        // open.
        String rootStatus = VMProperUtil.getConfigProperties(VMProperUtil.CONFIG_PATH, "vmos_root");
        if (TextUtils.equals(rootStatus, "disenable")) {
            return true;
        }
        return false;
    }

    /**
     * 打开root
     */
    public static void openRoot() {
        // Deleting the key is what returns isCloseRoot to false.
        VMProperUtil.removeDateToLocalFile(VMProperUtil.CONFIG_PATH, "vmos_root");
    }


}
