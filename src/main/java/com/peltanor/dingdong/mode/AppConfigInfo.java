/*
 * Pairs the registration agreement URL string with a nested AppInfo object; both fields are public
 * and are also reachable through plain getters and setters.
 */
package com.peltanor.dingdong.mode;

public class AppConfigInfo {

    public String register_agreement_url;
    public AppInfo appConfig;

    public String getRegister_agreement_url() {
        return register_agreement_url;
    }

    public void setRegister_agreement_url(String register_agreement_url) {
        this.register_agreement_url = register_agreement_url;
    }

    public AppInfo getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppInfo appConfig) {
        this.appConfig = appConfig;
    }
}
