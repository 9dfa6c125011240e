package me.evtatia.iguitarenterprise.ui.activity;

import android.os.Bundle;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;

/**
 * The student's screen while the teacher has locked the class (BaseActivity.Lock when checkG(4)
 * holds). It cannot be left with the back key; BaseActivity.UnLock finishes it.
 */
public class LockScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
    }

    /**
     * Left empty so the back key does nothing; the screen stays until something else finishes it.
     */
    @Override
    public void onBackPressed() {
    }
}
