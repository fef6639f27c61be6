/*
 * Chooses the API base URL. local_test builds always get TEST_API. Other builds read the
 * baseUrl_api property and get TEST_API when it holds the staging prefix, otherwise NORMAL_API.
 */
package vmos.com.feedback.utils;

import android.text.TextUtils;

import com.common.utils.VMProperUtil;

import vmos.com.feedback.BuildConfig;

public class URLConfig {

    public static final String TEST_API = "http://staging.example/vmmaster/";
    public static final String NORMAL_API = "http://service.example/";

    public static String getBaseURL() {

        if(BuildConfig.local_test) {
            return TEST_API;
        }else{
            // a configured test server also selects the test API
            String platformBaseUrl = VMProperUtil.getConfigProperties("baseUrl_api");
            if(!TextUtils.isEmpty(platformBaseUrl) && platformBaseUrl.contains("http://staging")){
                return TEST_API;
            }else{
                return NORMAL_API;
            }
        }
    }
}
