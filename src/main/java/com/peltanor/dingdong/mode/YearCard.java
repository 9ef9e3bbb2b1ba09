/*
 * Wraps a single MyYearCard under is_year_card; UserInfo keeps a list of these.
 */
package com.peltanor.dingdong.mode;

public class YearCard {

    public MyYearCard is_year_card;

    public MyYearCard getIs_year_card() {
        return is_year_card;
    }

    public void setIs_year_card(MyYearCard is_year_card) {
        this.is_year_card = is_year_card;
    }
}
