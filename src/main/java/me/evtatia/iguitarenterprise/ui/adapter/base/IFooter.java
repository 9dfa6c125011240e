/*
 * State codes and completion callbacks for a load-more footer, which moves between these codes on
 * failure, a finished page or the end of the data.
 */
package me.evtatia.iguitarenterprise.ui.adapter.base;

/**
 * Footer View
 */
public interface IFooter {
    public static final int STATE_IDEL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_ALL = 3;
    public static final int STATE_FAILED = 4;
    void onFaile();

    void finish();

    void finishAll();
}
