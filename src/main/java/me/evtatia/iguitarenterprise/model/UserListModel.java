/*
 * Serializable holder for one list of BaseUserInfo entries, read and replaced whole through its
 * getter and setter.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

public class UserListModel implements Serializable {
	private List<BaseUserInfo> list;

	public List<BaseUserInfo> getList() {
		return list;
	}

	public void setList(List<BaseUserInfo> list) {
		this.list = list;
	}
}
