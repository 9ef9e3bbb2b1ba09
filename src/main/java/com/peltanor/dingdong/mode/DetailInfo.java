/*
 * Wallet detail page data: a list of detail rows, the month's income text and a currency symbol.
 * The constructor starts the list empty, so an instance built without data still yields an empty
 * list. setList can replace that list with any value, including null.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class DetailInfo {

    public ArrayList<WalletDetailItemInfo> list;//明细
    public String month_income;//收益
    public String symbol;

    public DetailInfo() {
        list = new ArrayList<>();
    }

    public ArrayList<WalletDetailItemInfo> getList() {
        return list;
    }

    public void setList(ArrayList<WalletDetailItemInfo> list) {
        this.list = list;
    }

    public String getMonth_income() {
        return month_income;
    }

    public void setMonth_income(String month_income) {
        this.month_income = month_income;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
