/*
 * Tallies one scored performance and grades it. Callers set early, later, perfect and total, then
 * call measure with a grading table. measure derives right, error and five fractions, then scans
 * the table to set level and state.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;

public class ScoreResult implements Serializable {
	public float curScore;
	public float curStatus;
	public float curTotalScore;
	public int statusIndex;
	/** 等级 */
	public String level;
	/** 状态 */
	public boolean state;
	/** 晚了的个数 */
	public int later;
	/** 早了的个数 */
	public int early;
	/** 多少全对 */
	public int perfect;
	/** 有多少对 */
	public int right;
	/** 有多少错 */
	public int error;
	/** 一共有多少 */
	public int total;
	public int skill;
	public int score;
	/** 对的百分比 */
	public float rightPercent;
	/** 完美的百分比 */
	public float perfectPercent;
	/** 晚了的百分比 */
	public float laterPercent;
	/** 早的百分比 */
	public float earlyPercent;
	/** 错的百分比 */
	public float errorPercent;

	/**
	 * Builds a sample result of 10 perfect and 10 errors out of 20, with every other field left at
	 * its default.
	 */
	public static me.evtatia.app.model.ScoreResult getAnInstance() {
		me.evtatia.app.model.ScoreResult res = new me.evtatia.app.model.ScoreResult();
		res.perfect = 10;
		res.total = 20;
		res.error = 10;
		return res;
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
	 * 计算各项比例，并按分级表确定等级和状态
	 * @param list 分级表，每行依次为 down、up、对的等级、完美百分比、完美百分比的等级
	 */
	public void measure(String[][] list) {
		right = early + later + perfect;
		error	 = total - right;
		// These are fractions of total from 0 to 1. Because this is float division, a total of
		// zero gives NaN or Infinity rather than an exception.
		rightPercent = right * 1f / total;
		perfectPercent = perfect * 1f / total;
		laterPercent = later * 1f / total;
		earlyPercent = early * 1f / total;
		errorPercent = error * 1f / total;
		// Share of perfect hits among correct ones, forced to 0 when nothing was right so the
		// comparisons below never see NaN.
		float perfectPercentInRight = right == 0 ? 0 : perfect * 1f / right;
		// The first matching row wins through break. Each non-matching row resets level to F and
		// state to false, and an empty table leaves both unchanged.
		for (String[] arr : list) {
			float down = 0;
			float up = 1f;
			String level1 = "F";
			String level2 = "F";
			float p = 1;
			for (int i = 0; i < arr.length; i ++) {
				switch (i) {
					case 0:
						// down
						down = Float.valueOf(arr[i]);
						break;
					case 1:
						// up
						up = Float.valueOf(arr[i]);
						break;
					case 2:
						// 对的等级
						level1 = String.valueOf(arr[i]);
						break;
					case 3:
						// 完美百分比
						p = Float.valueOf(arr[i]);
						break;
					case 4:
						// 完美百分比的等级
						level2 = String.valueOf(arr[i]);
						break;
				}
			}

			// An up of exactly 1 includes the top so that 100% can match; other rows use down ≤ x
			// < up. Example: for row {0.9, 1, A, 0.8, S} with 19 of 20 right and 17 perfect, 0.95
			// fits and 17/19 ≈ 0.89 > 0.8, so level becomes S and state false.
			if (up == 1f) {
				if (rightPercent <= up && rightPercent >= down) {
					level = level1;
					if (perfectPercentInRight > p) {
						level = level2;
					}
					state = level.startsWith("A") ||
							level.startsWith("B") ||
							level.startsWith("C") ||
							level.startsWith("D") ;
					break;
				} else {
					state = false;
					level = "F";
				}
			} else {
				if (rightPercent < up && rightPercent >= down) {
					level = level1;
					if (perfectPercentInRight > p) {
						level = level2;
					}
					// The grade is upper-cased here, so a lower-case grade such as b passes only
					// in this branch.
					state = level.toUpperCase().startsWith("A") ||
							level.toUpperCase().startsWith("B") ||
							level.toUpperCase().startsWith("C") ||
							level.toUpperCase().startsWith("D") ;
					break;
				} else {
					state = false;
					level = "F";
				}
			}
		}
	}
}
