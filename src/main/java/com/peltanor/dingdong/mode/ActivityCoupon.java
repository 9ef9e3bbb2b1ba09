/*
 * Carries a single images string, exposed both as a public field and through accessors.
 */
package com.peltanor.dingdong.mode;

public class ActivityCoupon {

    public String images;

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
