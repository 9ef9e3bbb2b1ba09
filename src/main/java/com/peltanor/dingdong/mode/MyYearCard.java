/*
 * A user's year card: its own id, the meal_id it refers to, start and end limit dates as text, a
 * background image string and the meal name.
 */
package com.peltanor.dingdong.mode;

public class MyYearCard {

    /**
     * Both ids are ints that read 0 until set, so 0 cannot be told apart from an unset value.
     */
    public int id;
    public int meal_id;
    /**
     * The limit dates stay as strings; nothing here parses them or checks that the end date comes
     * after the start date.
     */
    public String start_limit_date;
    public String end_limit_date;
    public String meal_user_back_img;
    public String meal_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(int meal_id) {
        this.meal_id = meal_id;
    }

    public String getStart_limit_date() {
        return start_limit_date;
    }

    public void setStart_limit_date(String start_limit_date) {
        this.start_limit_date = start_limit_date;
    }

    public String getEnd_limit_date() {
        return end_limit_date;
    }

    public void setEnd_limit_date(String end_limit_date) {
        this.end_limit_date = end_limit_date;
    }

    public String getMeal_user_back_img() {
        return meal_user_back_img;
    }

    public void setMeal_user_back_img(String meal_user_back_img) {
        this.meal_user_back_img = meal_user_back_img;
    }

    public String getMeal_name() {
        return meal_name;
    }

    public void setMeal_name(String meal_name) {
        this.meal_name = meal_name;
    }
}
