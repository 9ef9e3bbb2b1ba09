/*
 * Pairs a version string with a url string; versions are text, so any ordering or comparison is
 * left to callers.
 */
package com.peltanor.dingdong.mode;

public class PatchInfo {

    public String version;
    public String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
