/*
 * A popup option menu dialog with up to seven rows and a cancel button. Row labels and click
 * listeners are paired by index with views whose ids are named "btn0" to "btn6", looked up by name
 * at runtime. Each call to show fills these rows again after super.show, so any changes to the
 * lists appear the next time the dialog opens.
 */
package me.evtatia.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvitro.fruitbox.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.ListUtil;

/**
 * 弹出的选项菜单
 */
public class SelectorDialog extends BaseDialog {

    private List<String> items = new ArrayList<>();
    private List<View.OnClickListener> clickListeners = new ArrayList<>();
    /**
     * Number of "btnN" ids that are probed. Items at index 7 or higher are never shown.
     */
    private static final int ITEM_MAX = 7;
    private TextView tvCancle;

    public SelectorDialog(Activity context) {
        super(context);
    }

    public SelectorDialog(Activity context, List<String> menuItems, List<View.OnClickListener> clickListeners) {
        super(context);
        // Both lists are kept by reference, so later edits by the caller show up on the next
        // show().
        this.clickListeners = clickListeners;
        this.items = menuItems;
        if (items != null && items.size() > ITEM_MAX) {
        }
        if (clickListeners != null && clickListeners.size() > ITEM_MAX) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selector);
        tvCancle = findViewById(R.id.btn_cancel);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void updateUI() {
        // If either list is empty, the rows keep whatever text and visibility they already have.
        if (ListUtil.isEmpty(items) || ListUtil.isEmpty(clickListeners)) {
            return;
        }
        for (int i = 0; i < ITEM_MAX; i++) {
            int iRes = activity.getResources().getIdentifier("btn" + i, "id",activity.getPackageName());
            // Ids that are not found in the layout give no view, and those rows are skipped.
            TextView textView = findViewById(iRes);
            if (textView != null) {
                if (i < items.size()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(items.get(i));
                } else {
                    // Rows past the item count are hidden. For example, with 3 items, btn3 to btn6
                    // are set to GONE.
                    textView.setVisibility(View.GONE);
                }
                // A row that has a label but no matching listener keeps any listener it already
                // had.
                if (i < clickListeners.size()) {
                    textView.setOnClickListener(clickListeners.get(i));
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(true);
        // super.show runs onCreate on the first show, so the row views exist only after that call.
        updateUI();
    }
}
