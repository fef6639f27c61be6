/*
 * Supplies two device identifiers, cached in static fields and stored through
 * SharedPreferencesUtil so later calls and runs reuse them. getUUID tries the stored value, then
 * ANDROID_ID, then a serial number or phone device id, and falls back to a random UUID.
 * getOrderIdByUUId builds a numeric id unless one is saved, and saveImei can replace it.
 */
package com.common.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.common.BuildConfig;
import com.common.base.BaseApplication;

import java.util.Random;
import java.util.UUID;

public class DeviceUtil {

    private static String sp_uuid = "sp_uuid";
    /**
     * Loaded once at class initialization, so a previously stored value is returned without
     * reading device settings.
     */
    private static String deviceUUID = SharedPreferencesUtil.getInstance().getString(sp_uuid);

    public static String getUUID() {
        if (!TextUtils.isEmpty(deviceUUID)) return deviceUUID;

        try {
            ContentResolver cr = BaseApplication.getInstance().getContentResolver();
            String ANDROID_ID = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);

            if (!TextUtils.isEmpty(ANDROID_ID)) {
                // This one ANDROID_ID value is not used as the id; the replacement tried depends
                // on BuildConfig.APP_PACKAGE.
                if ("9774d56d682e549c".equals(ANDROID_ID)) {
                    if (TextUtils.equals("com.galtator.glb", BuildConfig.APP_PACKAGE)) {
                        deviceUUID = Build.SERIAL;
                    } else {
                        TelephonyManager mTelephonyMgr = (TelephonyManager) BaseApplication.getInstance().getApplicationContext()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // Without READ_PHONE_STATE deviceUUID stays empty here, and a random UUID
                        // is chosen below.
                        if (ActivityCompat.checkSelfPermission(
                                BaseApplication.getInstance(),
                                Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED) {
                            String imei = mTelephonyMgr.getDeviceId();
                            if (!TextUtils.isEmpty(imei)) {
                                deviceUUID = imei;
                            } else {
                                deviceUUID = Build.SERIAL;
                            }
                        }
                    }
                } else {
                    // A usual ANDROID_ID is returned directly and neither cached nor stored, so
                    // each call reads it again.
                    return ANDROID_ID;
                }
            }
        } catch (Exception e) {
            // Any failure while reading ids falls back to a random UUID, stored for later calls
            // and runs.
            deviceUUID = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().putStringValue(sp_uuid, deviceUUID);
            return deviceUUID;
        }

        if (TextUtils.isEmpty(deviceUUID) || "unknown".equals(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
        }
        SharedPreferencesUtil.getInstance().putStringValue(sp_uuid, deviceUUID);
        return deviceUUID;
    }

    static String mImei;
    static String KEY_MYIEMI="key.my.imei";
    public static String getOrderIdByUUId() {
        if (!TextUtils.isEmpty(mImei)) {
            return mImei;
        }
        String imei= SharedPreferencesUtil.getInstance().getString(KEY_MYIEMI);
        if (!TextUtils.isEmpty(imei)) {
            mImei=imei;
            return imei;
        }

        // The fixed seed 10 makes header the same digit from 1 to 8 on every call; only the UUID
        // hash varies.
        Random random=new Random(10);
        int header = random.nextInt(8)+1;
        String uuid = UUID.randomUUID().toString();
        int hashcode=uuid.hashCode();
        if (hashcode < 0) {//有可能是负数
            hashcode = -hashcode;
        }

        // Zero-padded to 15 digits: a hash of 12345 becomes 000000000012345, placed after header.
        String hash = String.format("%015d", hashcode);
        mImei = header + hash;

        SharedPreferencesUtil.getInstance().putStringValue(KEY_MYIEMI, mImei);
        return mImei;
    }

    /**
     * 保存长度不小于15的IMEI
     *
     * @param imei
     */
    public static void saveImei(String imei) {
        // The length test uses the trimmed text, but the untrimmed string is stored.
        if (TextUtils.isEmpty(imei) || imei.trim().length() < 15) {
            return;
        }

        DeviceUtil.mImei = imei;
        SharedPreferencesUtil.getInstance().putStringValue(KEY_MYIEMI, imei);
    }


}
