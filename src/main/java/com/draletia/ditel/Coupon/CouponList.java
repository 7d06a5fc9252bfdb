package com.draletia.ditel.Coupon;

import java.util.List;

/**
 * Holds the coupon lists that E_0_12_voucher loads, for its three tab pages to read: unused,
 * used and expired. A list that was never loaded is null.
 */
public class CouponList {

    private static CouponList couponList;

    private List<CouponPOJO> unUsedCouponList;
    private List<CouponPOJO> usedCouponList;
    private List<CouponPOJO> expiredCouponList;

    public static synchronized CouponList getInstance() {
        if (couponList == null)
            couponList = new CouponList();
        return couponList;
    }

    public List<CouponPOJO> getUnUsedCouponList() {
        return unUsedCouponList;
    }

    public void setUnUsedCouponList(List<CouponPOJO> unUsedCouponList) {
        this.unUsedCouponList = unUsedCouponList;
    }

    public List<CouponPOJO> getUsedCouponList() {
        return usedCouponList;
    }

    public void setUsedCouponList(List<CouponPOJO> usedCouponList) {
        this.usedCouponList = usedCouponList;
    }

    public List<CouponPOJO> getExpiredCouponList() {
        return expiredCouponList;
    }

    public void setExpiredCouponList(List<CouponPOJO> expiredCouponList) {
        this.expiredCouponList = expiredCouponList;
    }
}
