/*
 * Supplies string keys and the device uuid sent with feedback. local_test builds get a fixed uuid;
 * all other builds read it from the uuid configuration property.
 */
package vmos.com.feedback.utils;

import com.common.utils.VMProperUtil;

import vmos.com.feedback.BuildConfig;

public class SocketConstant {
    public static final String BigIdentifier = "BigIdentifier";
    public static final String Big = "Big";
    public static final String ALLLOG = "ALLLOG";

    public static String getUUid() {
        if (BuildConfig.local_test) {
            return "1111111";
        } else {
            return VMProperUtil.getConfigProperties("uuid");
        }
    }
}
