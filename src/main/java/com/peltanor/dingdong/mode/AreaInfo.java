/*
 * A named id for the pickerview library. Its IPickerViewData interface requires getPickerViewText,
 * which returns name, so the picker shows the name as the item label.
 */
package com.peltanor.dingdong.mode;

import com.contrarywind.interfaces.IPickerViewData;

public class AreaInfo implements IPickerViewData {

    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
