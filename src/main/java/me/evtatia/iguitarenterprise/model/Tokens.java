/*
 * Generic wrapper for a tokens list of element type T, read-only.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

public class Tokens<T> {
    private List<T> tokens;

    public List<T> getTokens() {
        return tokens;
    }
}
