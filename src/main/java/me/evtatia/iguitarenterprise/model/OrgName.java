/*
 * Wraps a single read-only name string, which stays null unless filled.
 */
package me.evtatia.iguitarenterprise.model;

public class OrgName {
    private String name;

    public String getName() {
        return name;
    }
}
