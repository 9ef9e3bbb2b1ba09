/*
 * Reports whether a request succeeded, with no result or error data.
 */
package com.peltanor.dingdong.mkinterface;

public interface ReqStatusCallBack {
    void onSuccess();
    void onFail();
}
