/*
 * Home page payload grouping four lists: banners, classes, recommendations and articles, each
 * typed to its own item class.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

/**
 * 首页
 */
public class IndexInfo {

    public ArrayList<BannerInfo> banner;
    public ArrayList<IndexClassInfo> class_list;
    public ArrayList<RecommendInfo> recommend;
    public ArrayList<JxTips> article;

    /**
     * All four lists are created empty here, so a freshly built instance can be iterated without
     * null checks. Any setter can still replace its list with another, null included.
     */
    public IndexInfo() {
        banner = new ArrayList<>();
        class_list = new ArrayList<>();
        recommend = new ArrayList<>();
        article = new ArrayList<>();
    }

    public ArrayList<BannerInfo> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<BannerInfo> banner) {
        this.banner = banner;
    }

    public ArrayList<IndexClassInfo> getClass_list() {
        return class_list;
    }

    public void setClass_list(ArrayList<IndexClassInfo> class_list) {
        this.class_list = class_list;
    }

    public ArrayList<RecommendInfo> getRecommend() {
        return recommend;
    }

    public void setRecommend(ArrayList<RecommendInfo> recommend) {
        this.recommend = recommend;
    }

    public ArrayList<JxTips> getArticle() {
        return article;
    }

    public void setArticle(ArrayList<JxTips> article) {
        this.article = article;
    }
}
