/*
 * Plain data for one entry of a category list: an id, two name strings and two picture URLs, as
 * public fields with matching getters and setters.
 */
package com.peltanor.dingdong.mode;

public class ClassfyPageLeftInfo {

    public int id;
    public String class_name;
    /**
     * en_name is stored beside class_name and never derived from it; callers choose which one to
     * show.
     */
    public String en_name;
    public String image_url;
    public String choice_image_url;//选中图片

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getChoice_image_url() {
        return choice_image_url;
    }

    public void setChoice_image_url(String choice_image_url) {
        this.choice_image_url = choice_image_url;
    }
}
