/*
 * Serializable holder of after-class purchase state: a paid flag, a charging flag, remaining days
 * and percentage, an expiry value, three price tiers and two teacher lists. Besides plain
 * accessors, isFree, isPaied and canSend derive answers from the two booleans, so callers need not
 * combine the flags themselves.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

public class AfterClassBuyInfo implements Serializable {
    private boolean has_paid;
    private boolean after_class_charge;
    private int left_days, expire_at, price_0, price_1, price_2;
    private double left_percent;
    /**
     * Teachers are kept in two parallel forms, plain strings here and BaseUserInfo objects below;
     * nothing in this class keeps the two lists in step.
     */
    private List<String> teachers;
    private List<BaseUserInfo> teachers_info;

    /**
     * Free only means charging is off; has_paid is not consulted.
     */
    public boolean isFree() {
        return !after_class_charge;
    }

    /**
     * Returns the same value as isHas_paid.
     */
    public boolean isPaied() {
        return has_paid;
    }

    /**
     * 是否可以让学生去送VIP，1. 已支付、 2. 未开启收费
     */
    public boolean canSend() {
        // Charge off gives true whatever has_paid is; charge on gives true only once paid.
        // Example: after_class_charge=true, has_paid=false returns false.
        return !after_class_charge || has_paid;
    }

    public int getPrice_1() {
        return price_1;
    }

    public void setPrice_1(int price_1) {
        this.price_1 = price_1;
    }

    public int getLeft_days() {
        return left_days;
    }

    public void setLeft_days(int left_days) {
        this.left_days = left_days;
    }

    public int getPrice_2() {
        return price_2;
    }

    public void setPrice_2(int price_2) {
        this.price_2 = price_2;
    }

    public boolean isHas_paid() {
        return has_paid;
    }

    public void setHas_paid(boolean has_paid) {
        this.has_paid = has_paid;
    }

    public int getPrice_0() {
        return price_0;
    }

    public void setPrice_0(int price_0) {
        this.price_0 = price_0;
    }

    public boolean isAfter_class_charge() {
        return after_class_charge;
    }

    public void setAfter_class_charge(boolean after_class_charge) {
        this.after_class_charge = after_class_charge;
    }

    public int getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(int expire_at) {
        this.expire_at = expire_at;
    }

    public double getLeft_percent() {
        return left_percent;
    }

    public void setLeft_percent(double left_percent) {
        this.left_percent = left_percent;
    }

    public List<BaseUserInfo> getTeachers_info() {
        return teachers_info;
    }

    public void setTeachers_info(List<BaseUserInfo> teachers_info) {
        this.teachers_info = teachers_info;
    }

    public List<String> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<String> teachers) {
        this.teachers = teachers;
    }
}
