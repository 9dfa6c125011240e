/*
 * Serializable bag of practice statistics: counts of A grades, passes and total practice runs,
 * consecutive practice days, a record-break value and practice time. Every field is a plain int
 * with a matching getter and setter and no checks, so negative or stale values pass through
 * unchanged.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;

public class Extra implements Serializable
{
    private int got_a_count;// A的分数
    private int pass_count;// 及格
    private int nonstop_days;// 连接练习天数
    /**
     * Held as an int with no range check; it stays 0 when unset.
     */
    private int break_record;// 打破记录 和上次比较一下
    /**
     * Callers that need seconds or milliseconds must multiply this minute count themselves.
     */
    private int practice_time;// 单位（分钟）
    private int practice_total_count;// 总共练习的次数

    public int getPractice_total_count()
    {
        return practice_total_count;
    }

    public void setPractice_total_count(int practice_total_count)
    {
        this.practice_total_count = practice_total_count;
    }

    public int getPractice_time()
    {
        return practice_time;
    }

    public void setPractice_time(int practice_time)
    {
        this.practice_time = practice_time;
    }

    public int getGot_a_count()
    {
        return got_a_count;
    }

    public void setGot_a_count(int got_a_count)
    {
        this.got_a_count = got_a_count;
    }

    public int getPass_count()
    {
        return pass_count;
    }

    public void setPass_count(int pass_count)
    {
        this.pass_count = pass_count;
    }

    public int getNonstop_days()
    {
        return nonstop_days;
    }

    public void setNonstop_days(int nonstop_days)
    {
        this.nonstop_days = nonstop_days;
    }

    public int getBreak_record()
    {
        return break_record;
    }

    public void setBreak_record(int break_record)
    {
        this.break_record = break_record;
    }
}
