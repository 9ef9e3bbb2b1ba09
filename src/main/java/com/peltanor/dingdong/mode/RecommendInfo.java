/*
 * One hot service from the home data: HomePresent.showHot puts service_name and price into a
 * slot's texts and loads image_url into its picture, and HotClick sends id as the "service_id"
 * extra, turned into a String.
 */
package com.peltanor.dingdong.mode;

public class RecommendInfo {

    public int id;
    public String service_name;
    public String price;
    public String image_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
