/*
 * Immutable record of a duration, a correct count, a total count and a success value held as an
 * int; all four fields are public and final.
 */
package me.evtatia.iguitarenterprise.model;

public class GameLogInfo
{
    public final int durationTime;
    public final int correctCount;
    public final int allCount;
    public final int isSucceed;

    public GameLogInfo(int durationTime, int correctCount, int allCount, int isSucceed)
    {
        this.durationTime = durationTime;
        this.correctCount = correctCount;
        this.allCount = allCount;
        this.isSucceed = isSucceed;
    }
}
