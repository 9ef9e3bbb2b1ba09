/*
 * App version check result: whether the update is forced, the version number, the update link and
 * the change notes. Every field is a string except forced_update.
 */
package com.peltanor.dingdong.mode;

public class VersionInfo {

    /**
     * An unset int reads 0, so a missing value counts as not forced; only 1 is described as
     * forcing the update.
     */
    public int forced_update;// 1强制更新 0非强制更新
    public String version_number;
    public String update_uri;
    public String update_content;

    public int getForced_update() {
        return forced_update;
    }

    public void setForced_update(int forced_update) {
        this.forced_update = forced_update;
    }

    public String getVersion_number() {
        return version_number;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }

    public String getUpdate_uri() {
        return update_uri;
    }

    public void setUpdate_uri(String update_uri) {
        this.update_uri = update_uri;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }
}
