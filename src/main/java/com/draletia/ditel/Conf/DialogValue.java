/*
 * Defines int codes for the contact dialog: 0 to 6 name actions, while 0 and 1111 select the
 * favourite list or the full list.
 */
package com.draletia.ditel.Conf;

/**
 * 聯絡人對話框數值
 * */
public class DialogValue {
    /* 0 == 收藏名單 */
    public static final int MY_FAVORITE_CONTACT = 0;

    /**
     * Shares the value 0 with MY_FAVORITE_CONTACT, so the two can only be told apart by where the
     * int is read.
     */
    public static final int CONTACT_ADD = 0;
    public static final int CONTACT_DELETE = 1;
    public static final int CONTACT_ADD_FAVORITE = 2;
    public static final int CONTACT_REMOVE_FAVORITE = 3;
    public static final int CONTACT_MODIFY = 4;
    public static final int CONTACT_MODIFY_FINISH = 5;
    public static final int CONTACT_CALL = 6;

    /* 1111 == 全部名單 */
    public static final int ALL_CONTACT = 1111;

}
