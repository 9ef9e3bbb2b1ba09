/*
 * Province entry for the area picker, holding its CityBean list, which stays null until
 * setCity_list runs.
 */
package com.peltanor.dingdong.mode;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

/**
 * 三级联动
 */
public class ProvinceInfo extends AreaInfo implements IPickerViewData {

    private ArrayList<CityBean> city_list;

    public ArrayList<CityBean> getCity_list() {
        return city_list;
    }

    public void setCity_list(ArrayList<CityBean> city_list) {
        this.city_list = city_list;
    }

    @Override
    public String toString() {
        return "JsonBean{" +
                "name='" + name + '\'' +
                ", " +
                '}';
    }

}
