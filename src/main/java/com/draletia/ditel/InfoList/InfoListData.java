package com.draletia.ditel.InfoList;

import java.util.List;

/**
 * Holds the last loaded info list, which the banner and latest news adapters show.
 */
public class InfoListData {

    private static InfoListData infoListData;

    private List<InfoListPOJO> mInfoList;

    public static synchronized InfoListData getInstance() {
        if (infoListData == null)
            infoListData = new InfoListData();
        return infoListData;
    }

    public List<InfoListPOJO> getInfoList() {
        return mInfoList;
    }

    public void setInfoList(List<InfoListPOJO> mInfoList) {
        this.mInfoList = mInfoList;
    }
}
