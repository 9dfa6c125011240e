/*
 * Groups ClassHistory entries under a title; only the list has a setter, so code can replace a
 * group's entries while its title stays fixed.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

public class ClassHistoryGroup {
    private String title;
    private List<ClassHistory> classHistory;

    public String getTitle() {
        return title;
    }

    public List<ClassHistory> getClassHistory() {
        return classHistory;
    }

    public void setClassHistory(List<ClassHistory> classHistory) {
        this.classHistory = classHistory;
    }
}
