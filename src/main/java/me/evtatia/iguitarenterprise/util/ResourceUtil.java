/*
 * Maps levels, score grades, ranks and instrument codes to drawable resource ids and colors. The
 * lookup methods index the three nine-entry arrays, so the order of each array must match the
 * index that each grade or level is turned into.
 */
package me.evtatia.iguitarenterprise.util;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;

public class ResourceUtil {
    public static final int[] rankLevelResArr = new int[] {
            R.mipmap.icon_level_1,
            R.mipmap.icon_level_2,
            R.mipmap.icon_level_3,
            R.mipmap.icon_level_4,
            R.mipmap.icon_level_5,
            R.mipmap.icon_level_6,
            R.mipmap.icon_level_7,
            R.mipmap.icon_level_8,
            R.mipmap.icon_level_9
    };

    public static final int[] rankSkillLevelResArr = new int[] {
            R.mipmap.icon_level_skill_1,
            R.mipmap.icon_level_skill_2,
            R.mipmap.icon_level_skill_3,
            R.mipmap.icon_level_skill_4,
            R.mipmap.icon_level_skill_5,
            R.mipmap.icon_level_skill_6,
            R.mipmap.icon_level_skill_7,
            R.mipmap.icon_level_skill_8,
            R.mipmap.icon_level_skill_9
    };

    /**
     * Ordered from A+ at index 0 to the final entry at index 8, as getScoreLevelResid expects.
     */
    public static final int[] scoreLevelResids = new int[] {
            R.mipmap.icon_score_level_aa,
            R.mipmap.icon_score_level_a,
            R.mipmap.icon_score_level_bb,
            R.mipmap.icon_score_level_b,
            R.mipmap.icon_score_level_cc,
            R.mipmap.icon_score_level_c,
            R.mipmap.icon_score_level_d,
            R.mipmap.icon_score_level_e,
            R.mipmap.icon_score_level_f
    };

    public static final int getScoreLevelResid(String level) {
        // Index 8, the last entry, is the result for null, empty or any grade not listed below,
        // e.g. "F" or a lower-case "a", since the comparisons are case-sensitive.
        int index = 8;
        if (!StringUtils.isEmpty(level)) {
            if ("A+".equals(level)) {
                index = 0;
            } else if ("A".equals(level)) {
                index = 1;
            } else if ("B+".equals(level)) {
                index = 2;
            } else if ("B".equals(level)) {
                index = 3;
            } else if ("C+".equals(level)) {
                index = 4;
            } else if ("C".equals(level)) {
                index = 5;
            } else if ("D".equals(level)) {
                index = 6;
            } else if ("E".equals(level)) {
                index = 7;
            }
        }
        return scoreLevelResids[index];
    }

    public static final int getLevelResid(int level, boolean isSkill) {
        // Levels count from 1 and are clamped into the array, e.g. 12 gives index 11, which is cut
        // to 8, and 0 gives -1, which is raised to 0.
        int[] resArr = isSkill ? rankSkillLevelResArr : rankLevelResArr;
        int index = level - 1;
        if (index >= resArr.length) {
            index = resArr.length - 1;
        } else if (index < 0) {
            index = 0;
        }

        return isSkill ? rankSkillLevelResArr[index] : rankLevelResArr[index];
    }

    public static final int getRankLevelIconResid(int rank) {
        // Ranks other than 1, 2 and 3 give 0, which is not a resource id, so callers must check it
        // before use.
        return rank == 1 ? R.mipmap.icon_rank_no_one : (rank == 2 ? R.mipmap.icon_rank_no_two : (rank == 3 ? R.mipmap.icon_rank_no_three : 0));
    }

    public static final int getRankLevelResid(int rank) {
        // Unlike the icon lookup, ranks beyond 3 fall back to the plain icon_rank_level drawable.
        return rank == 1 ? R.mipmap.icon_rank_level_no_one : (rank == 2 ? R.mipmap.icon_rank_level_no_two : (rank == 3 ? R.mipmap.icon_rank_level_no_three : R.mipmap.icon_rank_level));
    }

    public static final int getRankLevelColor(int rank) {
        // Resolves the color through the application resources, so the application instance must
        // exist; ranks beyond 3 get rank_info_bg_color.
        return rank == 1 ? EvtaTiaEnterpriseApplication.getInstance().getResources().getColor(R.color.rank_info_bg_color_no_one)
                : (rank == 2 ? EvtaTiaEnterpriseApplication.getInstance().getResources().getColor(R.color.rank_info_bg_color_no_two)
                : (rank == 3 ? EvtaTiaEnterpriseApplication.getInstance().getResources().getColor(R.color.rank_info_bg_color_no_three)
                : EvtaTiaEnterpriseApplication.getInstance().getResources().getColor(R.color.rank_info_bg_color)));
    }

    public static final int getGuitarResid(int instrument) {
        // Only 1 selects the guitar drawable; any other value selects selecte_state_guitar_uklele.
        return instrument == 1 ? R.drawable.selecte_state_guitar_normal : R.drawable.selecte_state_guitar_uklele;
    }
}
