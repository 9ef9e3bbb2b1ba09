/*
 * Province level of the area picker: an AreaInfo carrying its child CityBean list and labelled in
 * the picker by its name.
 */
package com.peltanor.dingdong.mode;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

/**
 * 三级联动—省
 */
public class JsonBean extends AreaInfo implements IPickerViewData {

    private ArrayList<CityBean> city_list;

    public ArrayList<CityBean> getCity_list() {
        return city_list;
    }

    public void setCity_list(ArrayList<CityBean> city_list) {
        this.city_list = city_list;
    }

    @Override
    public String getPickerViewText() {
        return this.name;
    }

    @Override
    public String toString() {
        return "JsonBean{" +
                "name='" + name + '\'' +
                ", " +
                '}';
    }
}
