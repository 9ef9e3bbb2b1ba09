/*
 * Pairs an int type code with a path string. Its only constructor takes both and stores them
 * unchecked, so a type outside the listed codes is kept as given.
 */
package com.peltanor.dingdong.mode;

public class UpPhotoInfo {

    public int type;//-1：添加按钮 0：相册 1：拍照 2：网络图片
    public String path;

    public UpPhotoInfo(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
