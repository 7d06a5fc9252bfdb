/*
 * Groups fixed web addresses as public string constants. The MYDATA_nn_TEST_URL entries point at
 * shop and sign-up pages, and the MYDATA_SHOP_PAGE_URL_nn entries point at shop profile pages.
 */
package com.draletia.ditel.Conf;

public class DemoTestConf {

    /**
     * The two-digit suffixes group the test entries by first digit: 00 to 03, 10 to 13, and 20.
     */
    public static final String MYDATA_00_TEST_URL = "https://24h.pchome.com.tw/sign/3c.htm";
    public static final String MYDATA_01_TEST_URL = "https://24h.pchome.com.tw/sign/cp.htm";
    public static final String MYDATA_02_TEST_URL = "https://24h.pchome.com.tw/sign/nb.htm";
    public static final String MYDATA_03_TEST_URL = "https://24h.pchome.com.tw/sign/mobile.htm";

    public static final String MYDATA_10_TEST_URL = "https://24h.pchome.com.tw/sign/digi.htm";
    public static final String MYDATA_11_TEST_URL = "http://shop-one.example/";
    public static final String MYDATA_12_TEST_URL = "http://www.shop-two.example/";
    public static final String MYDATA_13_TEST_URL = "http://www.shop-three.example";

    public static final String MYDATA_20_TEST_URL = "http://shop-four.example/";

    /**
     * Compile-time constants like these are inlined into the classes that use them, so changing
     * one requires recompiling those callers.
     */
    public static final String MYDATA_SHOP_PAGE_URL_01 = "https://www.facebook.com/example-shop-01/";
    public static final String MYDATA_SHOP_PAGE_URL_02 = "https://www.facebook.com/example-shop-02/";
    public static final String MYDATA_SHOP_PAGE_URL_03 = "https://www.facebook.com/example-shop-03/";
    public static final String MYDATA_SHOP_PAGE_URL_04 = "https://www.facebook.com/example-shop-04/";
    public static final String MYDATA_SHOP_PAGE_URL_05 = "https://www.facebook.com/example-shop-05/";
    public static final String MYDATA_SHOP_PAGE_URL_06 = "https://www.facebook.com/example-shop-06/";

}
