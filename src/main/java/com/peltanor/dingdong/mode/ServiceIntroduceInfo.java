/*
 * Service introduction data that extends ClassfyPageRightSubInfo with two lists: poster ads and
 * price table rows. Neither list is created here, so both stay null until their setters run.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class ServiceIntroduceInfo extends ClassfyPageRightSubInfo{

    private ArrayList<ServiceIntroduceAdInfo> poster;

    private ArrayList<ServiceIntroduceTableInfo> price_list;

    public ArrayList<ServiceIntroduceAdInfo> getPoster() {
        return poster;
    }

    public void setPoster(ArrayList<ServiceIntroduceAdInfo> poster) {
        this.poster = poster;
    }

    public ArrayList<ServiceIntroduceTableInfo> getPrice_list() {
        return price_list;
    }

    public void setPrice_list(ArrayList<ServiceIntroduceTableInfo> price_list) {
        this.price_list = price_list;
    }
}
