/*
 * Plain holder for the outcome of ranking a work. It stores the experience level, whether the user
 * leveled up or broke a record, the user's rank, and key, token and works id strings, each with a
 * getter and setter.
 */
package me.evtatia.iguitarenterprise.model;

public class WorksRankResult {

	private int exp_level;
	private boolean is_upgrade;
	private int my_rank;
	private boolean is_break_record;
	private String key;
	private String token;
	private String works_id;

	public int getExp_level() {
		return exp_level;
	}

	public void setExp_level(int exp_level) {
		this.exp_level = exp_level;
	}

	/**
	 * Boolean getters are named after the field, as is_upgrade() and is_break_record(), not in the
	 * isUpgrade form.
	 */
	public boolean is_upgrade() {
		return is_upgrade;
	}

	public void setIs_upgrade(boolean is_upgrade) {
		this.is_upgrade = is_upgrade;
	}

	public int getMy_rank() {
		return my_rank;
	}

	public void setMy_rank(int my_rank) {
		this.my_rank = my_rank;
	}

	public boolean is_break_record() {
		return is_break_record;
	}

	public void setIs_break_record(boolean is_break_record) {
		this.is_break_record = is_break_record;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getWorks_id() {
		return works_id;
	}

	public void setWorks_id(String works_id) {
		this.works_id = works_id;
	}
}
