/*
 * City level of the three-level area picker: an AreaInfo that also carries its child areas in
 * area_list, which is null until setArea_list is called.
 */
package com.peltanor.dingdong.mode;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

/**
 * 三级联动—市
 */
public class CityBean extends AreaInfo implements IPickerViewData {

    private ArrayList<AreaInfo> area_list;

    public ArrayList<AreaInfo> getArea_list() {
        return area_list;
    }

    public void setArea_list(ArrayList<AreaInfo> area_list) {
        this.area_list = area_list;
    }
}
