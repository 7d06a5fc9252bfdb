package com.draletia.ditel.Conf;

import com.loopj.android.http.AsyncHttpClient;

public class Conf {

    public static final String DATE_PATTERN = "yyyyMMdd";

    public static final String REGISTER_URL = "https://app-backend.example/";
    public static final String UNREGISTER_URL = "https://app-backend.example/";

    public static final String CHECK_IF_IS_BLACKLIST = "/v2/tiweBlocks";

    public static final String INPUT_TIWE_MEMBERSHIP = "/v2/tiweMemberships";
    public static final String CHECK_MEMBER_NUMBER_EXIST = "v2/tiweMemberships/list";
    public static final String INPUT_TIWE_REFERRALS = "v2/tiweReferrals";

    public static final String CHECK_REFERRAL_CODE_EXIST = "v2/devices/referral_code_exist";

    /*
     * Get latest news info
     * */
    public static final String GET_LATESTNEWS_INFO = "v2/infos";

    public static final String VERIFY_PHONE = "v2/devices/verify_phone";
    public static final String VERIFY_PHONE_MOBILE_TOKEN = "v2/devices/verify_phone_mobile_token";

    public static final String GET_USER_DATA = "/v2/devices";
    public static final String POST_SAVE_DEVICE_DATA = "/v2/devices";

    /**
     * Builds a path from the device id, e.g. udid "abc" gives "v2/devices/abc/coupon_list".
     */
    public static String GET_COUPON_LIST(String udid) {
        return "v2/devices/" + udid + "/coupon_list";
    }

    /**
     * ENVIRONMENT and api_host must stay declared before api_url, because Java rejects a static
     * initializer that reads a field declared after it.
     */
    private static String ENVIRONMENT = "development";

    public static String api_host = (ENVIRONMENT.equals("production") ?
            "app-backend.example" : "app-backend.example");

    public static String api_url = "https://" + api_host + "/v2";

    public static int hand_up = 200;

    public static int no_answer = 500;

    public static int call_time_out = 40000;

    /**
     * Returns a new client on every call, so nothing is shared between callers.
     */
    public static AsyncHttpClient asyncHttpClientfactory() {
        return new AsyncHttpClient();
    }
}
