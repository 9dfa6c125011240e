/*
 * Holds counts of perfect, early, late and wrong hits out of a total. measure derives right, error
 * and the hit ratios from them, then picks a grade and a pass flag from a table of rows; the other
 * public fields are filled by callers.
 */
package me.evtatia.app.model;

import java.io.Serializable;

public class ScoreResult implements Serializable{

    public int score;

    public int perfect;
    public int later;
    public int early;
    public int error;
    public int total;
    public int right;

    public float rightPercent;
    public float perfectPercent;
    public float laterPercent;
    public float earlyPercent;
    public float errorPercent;

    public String level;
    public boolean state;
    /**
     * 技术等级
     */
    public int skill;

    public int statusIndex; //当前小节的索引

    public float curScore;
    public float curStatus;
    public float curTotalScore;

    /**
     * Builds a fixed sample: 10 perfect and 10 errors out of 20, with every other field at its
     * default.
     */
    public static ScoreResult getAnInstance() {
        ScoreResult result = new ScoreResult();
        result.perfect = 10;
        result.total = 20;
        result.error = 10;
        return result;
    }

    @Override
    public String toString() {
        return "ScoreResult{" +
                "curScore=" + curScore +
                ", curStatus=" + curStatus +
                ", curTotalScore=" + curTotalScore +
                ", early=" + early +
                ", later=" + later +
                ", perfect=" + perfect +
                '}';
    }

    /**
     * Each row of levels is read as lower bound, upper bound, grade, perfect-to-right threshold
     * and alternate grade; missing entries keep the defaults 0, 1, F, 1 and F. Rows are tried in
     * order and the first whose range holds rightPercent wins. Example: total 20, perfect 10,
     * early 3, later 2 gives right 15 and rightPercent 0.75; perfect/right is about 0.667, so the
     * row 0.7, 0.9, B, 0.6, A yields level A and state true.
     */
    public void measure(String[][] levels) {
        right = early + later + perfect;
        error = total - right;

            // With total zero these divisions give NaN or infinity, so no row range matches and
            // the result ends as F.
            rightPercent = 1.0F * right / total;
            perfectPercent = 1.0F * perfect / total;
            laterPercent = 1.0F * later / total;
            earlyPercent = 1.0F * early / total;
            errorPercent = 1.0F * error / total;

            float perfectRightPercent = right == 0 ? 0.0F : 1.0F * perfect / right;



            for (String[] terms : levels) {
                float down = 0.0F;
                float up = 1.0F;
                String level1 = "F";
                float currentPerfectRightPercent = 1.0F;
                String level2 = "F";
                for (int i = 0; i < terms.length; i++) {
                    switch (i) {
                        case 0:
                            down = Float.valueOf(terms[i]);
                            break;
                        case 1:
                            up = Float.valueOf(terms[i]);
                            break;
                        case 2:
                            level1 = String.valueOf(terms[i]);
                            break;
                        case 3:
                            currentPerfectRightPercent = Float.valueOf(
                                    terms[i]);
                            break;
                        case 4:
                            level2 = String.valueOf(terms[i]);
                    }

                }

                // A row ending at 1 includes its upper bound so that a full score of 1.0 can
                // match; other rows exclude it.
                if (up == 1.0F) {
                    if ((rightPercent <= up) && (rightPercent >= down)) {
                        level = level1;
                        if (perfectRightPercent > currentPerfectRightPercent) level = level2;
                        state =  level.startsWith("A") ||  level.startsWith("B") ||  level.startsWith("C") ||  level.startsWith("D");
                        return;
                    }
                    state = false;
                    level = "F";
                } else if ((rightPercent < up) && (rightPercent >= down)) {
                    level = level1;
                    if (perfectRightPercent > currentPerfectRightPercent) {
                        level = level2;
                    }
                    // Here the grade is upper-cased first, so lower-case a to d also pass.
                    state = level.toUpperCase().startsWith("A") || level.toUpperCase().startsWith("B") || level.toUpperCase().startsWith("C") || level.toUpperCase().startsWith("D");
                    return;
                }

            // Reached after each row that misses, so when no row matches the result is F and not
            // passed; an empty table leaves level and state unchanged.
            state = false;
            level = "F";
        }

    }
}
