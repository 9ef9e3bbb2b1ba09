package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). Billing: it never takes a
 * payment and always answers unpaid (resultStatus "6001", not the SDK's success code "9000").
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "payment not made");
        result.put("memo", "Alipay stand-in: no payment was made");
        return result;
    }
}
