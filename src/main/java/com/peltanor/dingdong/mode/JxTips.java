/*
 * Holds one tip entry as public fields with plain getters and setters: image_url, title, sub_title
 * and an int view. Nothing is checked, so unset strings stay null and view stays 0.
 */
package com.peltanor.dingdong.mode;

public class JxTips {

    public String image_url;
    public String title;
    public String sub_title;
    public int view;//阅读数

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }
}
