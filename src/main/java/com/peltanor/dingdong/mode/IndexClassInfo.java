/*
 * An id, a home_image_url picture address and a class_name, held as public fields with matching
 * getters and setters that do no checks.
 */
package com.peltanor.dingdong.mode;

public class IndexClassInfo {

    public int id;
    public String home_image_url;
    public String class_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHome_image_url() {
        return home_image_url;
    }

    public void setHome_image_url(String home_image_url) {
        this.home_image_url = home_image_url;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }
}
