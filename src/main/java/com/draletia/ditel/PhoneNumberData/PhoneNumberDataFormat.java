/*
 * Converts phone numbers between a local form with a leading 0 and a form with a country prefix.
 * Input gets 84 or 886 depending on the default locale's language, and output strips either prefix
 * back to 0.
 */
package com.draletia.ditel.PhoneNumberData;

import java.util.Locale;

public class PhoneNumberDataFormat {
    /**
     * Replace 0 to 84 or 0 to 886.
     */
    public static String checkInputNumber(String localCellPhoneNumber){
        String language = Locale.getDefault().getLanguage();
        if (localCellPhoneNumber.startsWith("0")) {
            if("vi".equals(language)) {
                //if language is vi, add(84) instead 0
                localCellPhoneNumber = "84" + localCellPhoneNumber.substring(1);
            }else{
                // Every default language other than vi takes this branch, so 0912345678 becomes
                // 886912345678.
                localCellPhoneNumber = "886" + localCellPhoneNumber.substring(1);
            }
        }
        return localCellPhoneNumber;
    }

    /**
     * output the local number starting with 0.
     */
    public static String checkOutputNumber(String cellPhoneNumber){
        // Output does not depend on the locale: 84912 becomes 0912 and 886912 becomes 0912, and a
        // number with neither prefix comes back unchanged.
        if (cellPhoneNumber.startsWith("84")) {
            cellPhoneNumber = "0" + cellPhoneNumber.substring(2);
        }else if(cellPhoneNumber.startsWith("886")){
            cellPhoneNumber = "0" + cellPhoneNumber.substring(3);
        }
        return cellPhoneNumber;
    }
}
