/*
 * Button callbacks that NoticePop and ActivityPop call before dismissing.
 */
package com.peltanor.dingdong.mkinterface;

public interface NoticeInterface {
    void onCLickFirst();
    void onClickTwoBtn();
}
