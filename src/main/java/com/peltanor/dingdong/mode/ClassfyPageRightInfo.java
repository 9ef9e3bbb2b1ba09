/*
 * Extends ClassfyPageLeftInfo with a list of sub-entries; the constructor creates an empty list,
 * so getList returns an empty list rather than null unless setList replaces it.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class ClassfyPageRightInfo extends ClassfyPageLeftInfo {

    public ArrayList<ClassfyPageRightSubInfo> list;

    public ClassfyPageRightInfo() {
        list = new ArrayList<>();
    }

    public ArrayList<ClassfyPageRightSubInfo> getList() {
        return list;
    }

    public void setList(ArrayList<ClassfyPageRightSubInfo> list) {
        this.list = list;
    }


}
