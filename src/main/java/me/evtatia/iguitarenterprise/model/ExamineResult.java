/*
 * Reports an exam outcome as an int score, a pass flag and the examined user's UserInfo, all
 * read-only.
 */
package me.evtatia.iguitarenterprise.model;

public class ExamineResult {
    private int score;
    private boolean pass;
    private UserInfo user_info;

    public int getScore() {
        return score;
    }

    public boolean isPass() {
        return pass;
    }

    public UserInfo getUser_info() {
        return user_info;
    }
}
