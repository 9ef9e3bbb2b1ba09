/*
 * Holds one card offer as public fields with plain accessors: id, name, a text price, back_img, a
 * nested CardPriceInfo and a list of AddressInfo. The nested object and the list are stored and
 * returned by reference, so edits through a getter change this instance; both are null until set.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class VipIntroduceInfo {

    public int id;
    public String name;
    public String price;
    public String back_img;
    public CardPriceInfo item_details;
    public ArrayList<AddressInfo> address_list;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBack_img() {
        return back_img;
    }

    public void setBack_img(String back_img) {
        this.back_img = back_img;
    }

    public CardPriceInfo getItem_details() {
        return item_details;
    }

    public void setItem_details(CardPriceInfo item_details) {
        this.item_details = item_details;
    }

    public ArrayList<AddressInfo> getAddress_list() {
        return address_list;
    }

    public void setAddress_list(ArrayList<AddressInfo> address_list) {
        this.address_list = address_list;
    }
}
