/*
 * Plain data for one service item: its id, service_name and an image_url picture address, all
 * public, with matching getters and setters that do no checks.
 */
package com.peltanor.dingdong.mode;

public class ClassfyPageRightSubInfo {

    public int id;
    public String service_name;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
