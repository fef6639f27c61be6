/*
 * Decides whether the on-screen navigation keys are in the arrangement this code calls right, by
 * reading a vendor-specific system setting chosen from Build.BRAND. Each supported brand has one
 * settings key in the System, Secure or Global table and one or two values that count as right.
 * Any other brand, a missing setting or a failed read gives false, and the brand, value and result
 * are logged through DBLogUtil.
 */
package com.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.utils.log.DBLogUtil;

public class NavigationbarUtils {
    private static final String TAG = NavigationbarUtils.class.getSimpleName();

    /**
     * TextUtils.equals is case-sensitive and some constants are lowercase while others are
     * capitalised, so Build.BRAND must match each one exactly.
     */
    public static final String BRAND_360 = "360";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_OPPO = "OPPO";
    public static final String BRAND_LENOVO = "Lenovo";
    public static final String BRAND_HONOR = "HONOR";
    public static final String BRAND_ONEPLUS = "OnePlus";
    public static final String BRAND_VIVO = "vivo";
    public static final String BRAND_SAMSUNG = "samsung";


    public static final String KEY_360_NAVIGATION = "qiku_navigation_layout";
    /**
     * String settings are compared whole, including brackets and semicolons; any other layout
     * string counts as not right.
     */
    public static final String VALUE_360_NAVIGATION_RIGHT = "left[.5W],recent[1WC];home;back[1WC],space[.5W]";
    public static final String VALUE_360_NAVIGATION_LEFT = "left[.5W],back[1WC];home;recent[1WC],space[.5W]";

    public static final String KEY_SAMSUNG_NAVIGATION = "navigationbar_key_order";
    /**
     * For int settings a missing key reads as the default -1, which equals no RIGHT value, so an
     * unset key gives false.
     */
    public static final int VALUE_SAMSUNG_NAVIGATION_RIGHT = 0;
    public static final int VALUE_SAMSUNG_NAVIGATION_LEFT = 1;

    public static final String KEY_LENOVO_NAVIGATION = "key_arrange_screen";
    public static final int VALUE_LENOVO_NAVIGATION_RIGHT = 0;
    public static final int VALUE_LENOVO_NAVIGATION_LEFT = 1;

    public static final String KEY_OPPO_NAVIGATION = "settings_navigation_bar_combination";
    public static final int VALUE_OPPO_NAVIGATION_RIGHT = 0;
    public static final int VALUE_OPPO_NAVIGATION_LEFT = 1;

    public static final String KEY_ONEPLUS_NAVIGATION = "oem_acc_key_define";
    public static final int VALUE_ONEPLUS_NAVIGATION_RIGHT = 0;
    public static final int VALUE_ONEPLUS_NAVIGATION_LEFT = 1;

    public static final String KEY_XIAOMI_NAVIGATION = "screen_key_order";
    /**
     * The trailing space is part of the value and must be present for the exact comparison to
     * succeed.
     */
    public static final String VALUE_XIAOMI_NAVIGATION_RIGHT = "2 1 3 ";
    public static final String VALUE_XIAOMI_NAVIGATION_LEFT = "3 1 2 ";

    public static final String KEY_VIVO_NAVIGATION = "navigation_icon_order";
    public static final String VALUE_VIVO_NAVIGATION_RIGHT = "recent;home;back";
    public static final String VALUE_VIVO_NAVIGATION_LEFT = "back;home;recent";

    public static final String KEY_HONOR_NAVIGATION = "virtual_key_type";
    /**
     * Two values count as right for this brand, 1 and 3, while 0 and 2 are the left ones.
     */
    public static final int VALUE_HONOR_NAVIGATION_RIGHT_1 = 1;
    public static final int VALUE_HONOR_NAVIGATION_RIGHT_2 = 3;
    public static final int VALUE_HONOR_NAVIGATION_LEFT_1 = 0;
    public static final int VALUE_HONOR_NAVIGATION_LEFT_2 = 2;



    public static boolean isNavigationVitualRight(Context context){

        // Stays false unless the matching brand branch finds its right value.
        boolean isNavigationRetat = false;
        String brand =  Build.BRAND;
        DBLogUtil.d(TAG,"brand:" + brand);

        try{
            // 360
            if(TextUtils.equals(BRAND_360,brand)) {
                String value = Settings.System.getString(context.getContentResolver(),
                        KEY_360_NAVIGATION);
                if(TextUtils.equals(VALUE_360_NAVIGATION_RIGHT,value)){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }
            // 三星
            else if(TextUtils.equals(BRAND_SAMSUNG,brand)) {
                // Read from Settings.Global; a key of the same name in System or Secure is a
                // separate setting.
                int value = Settings.Global.getInt(context.getContentResolver(),
                        KEY_SAMSUNG_NAVIGATION,-1);
                if(value == VALUE_SAMSUNG_NAVIGATION_RIGHT){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }

            // Lenovo
            else if(TextUtils.equals(BRAND_LENOVO,brand)) {
                int value = Settings.System.getInt(context.getContentResolver(),
                        KEY_LENOVO_NAVIGATION,-1);
                if(value == VALUE_LENOVO_NAVIGATION_RIGHT){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }

            // OPPO
            else if(TextUtils.equals(BRAND_OPPO,brand)) {
                int value = Settings.Secure.getInt(context.getContentResolver(),
                        KEY_OPPO_NAVIGATION,-1);
                if(value == VALUE_OPPO_NAVIGATION_RIGHT){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }


            // OnePlus
            else if(TextUtils.equals(brand,BRAND_ONEPLUS)) {
                int value = Settings.System.getInt(context.getContentResolver(),
                        KEY_ONEPLUS_NAVIGATION,-1);
                if(value == VALUE_ONEPLUS_NAVIGATION_RIGHT){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }

            // xiaomi
            else if(TextUtils.equals(brand,BRAND_XIAOMI)) {
                String value = Settings.System.getString(context.getContentResolver(),
                        KEY_XIAOMI_NAVIGATION);
                if(TextUtils.equals(VALUE_XIAOMI_NAVIGATION_RIGHT,value)){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }

            // vivo
            else if(TextUtils.equals(brand,BRAND_VIVO)) {
                String value = Settings.Secure.getString(context.getContentResolver(),
                        KEY_VIVO_NAVIGATION);
                // For example, with BRAND_VIVO a value of "recent;home;back" gives true and
                // "back;home;recent" gives false.
                if(TextUtils.equals(value,VALUE_VIVO_NAVIGATION_RIGHT)){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }

            // HONOR
            else if(TextUtils.equals(brand,BRAND_HONOR)) {
                int value = Settings.System.getInt(context.getContentResolver(),
                        KEY_HONOR_NAVIGATION,-1);
                if(value == VALUE_HONOR_NAVIGATION_RIGHT_1 || value == VALUE_HONOR_NAVIGATION_RIGHT_2){
                    isNavigationRetat = true;
                }
                DBLogUtil.d(TAG,"value:" + value);
            }

        }catch (Exception e){
            DBLogUtil.d(TAG,"e:" + e);
            e.printStackTrace();
        }
        DBLogUtil.d(TAG,"result:" + isNavigationRetat);
        return isNavigationRetat;
    }

}
