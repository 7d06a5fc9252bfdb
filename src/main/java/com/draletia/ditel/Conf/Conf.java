package com.draletia.ditel.Conf;

import com.loopj.android.http.AsyncHttpClient;

import java.net.URI;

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
     * ENVIRONMENT, BACKEND and api_host must stay declared before api_url, because Java rejects a
     * static initializer that reads a field declared after it.
     */
    private static String ENVIRONMENT = "development";

    /**
     * The backend's base address (scheme://host:port) from the ditel.backend system property, or
     * null when it is not set and the https host below is used.
     */
    private static final String BACKEND = System.getProperty("ditel.backend");

    public static String api_scheme = BACKEND == null ? "https" : URI.create(BACKEND).getScheme();

    public static String api_host = BACKEND != null ? URI.create(BACKEND).getHost() : (ENVIRONMENT.equals("production") ?
            "app-backend.example" : "app-backend.example");

    /** -1 when the scheme's default port is used. */
    public static int api_port = BACKEND == null ? -1 : URI.create(BACKEND).getPort();

    public static String api_url = (BACKEND == null ? "https://" + api_host : BACKEND) + "/v2";

    /** Base of the points server that E_0_MyData asks: the backend itself when ditel.backend is set. */
    public static String points_base = BACKEND == null ? "http://203.0.113.1" : BACKEND;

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
