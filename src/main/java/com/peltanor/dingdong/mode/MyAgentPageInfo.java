/*
 * Data for an agent or invitation page: the user's invitation code, three balances kept as
 * strings, an invite count, the list of invite records, a share link, a share image and a currency
 * symbol. Because the balances are strings, this class does no arithmetic on them, and any sum or
 * comparison needs them parsed first.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class MyAgentPageInfo {

    public String invitation_code;
    public String account_balance;
    public String frozen_balance;
    public String withdraw_balance;
    /**
     * invite_count is stored on its own and is not derived from the size of invite_list, so the
     * two can differ.
     */
    public int invite_count;
    public ArrayList<MyAgentRecordInfo> invite_list;
    /**
     * share_url and share_image_url are kept as raw strings; nothing here checks their form.
     */
    public String share_url;
    public String share_image_url;
    public String symbol;

    /**
     * invite_list starts empty, so getInvite_list returns a list rather than null unless
     * setInvite_list is handed null.
     */
    public MyAgentPageInfo() {
        invite_list = new ArrayList<>();
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }

    public String getFrozen_balance() {
        return frozen_balance;
    }

    public void setFrozen_balance(String frozen_balance) {
        this.frozen_balance = frozen_balance;
    }

    public String getWithdraw_balance() {
        return withdraw_balance;
    }

    public void setWithdraw_balance(String withdraw_balance) {
        this.withdraw_balance = withdraw_balance;
    }

    public int getInvite_count() {
        return invite_count;
    }

    public void setInvite_count(int invite_count) {
        this.invite_count = invite_count;
    }

    public ArrayList<MyAgentRecordInfo> getInvite_list() {
        return invite_list;
    }

    public void setInvite_list(ArrayList<MyAgentRecordInfo> invite_list) {
        this.invite_list = invite_list;
    }


}
