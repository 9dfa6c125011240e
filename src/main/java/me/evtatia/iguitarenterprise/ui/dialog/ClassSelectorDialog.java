/*
 * Shows a two-column grid of classes supplied through a ClassSelectorAdapter, plus a cancel button
 * that dismisses the dialog. The adapter may be set before or after creation: setAdapter stores it
 * and attaches it right away only if the RecyclerView already exists, otherwise onCreate attaches
 * it.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.ui.adapter.ClassSelectorAdapter;
import me.evtatia.iguitarenterprise.util.DialogUtil;

public class ClassSelectorDialog extends BaseDialog {
    private RecyclerView rvClassSelector;
    private ClassSelectorAdapter adapter;
    private View btnCancle;
    /**
     * Created with the dialog, so the cancel button only has to be wired to it in onCreate.
     */
    private View.OnClickListener onClickCancle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtil.DismissingDialog(ClassSelectorDialog.this);
        }
    };
    public ClassSelectorDialog(BaseActivity context) {
        super(context);
    }

    public ClassSelectorDialog(BaseActivity context, int themeResId) {
        super(context, themeResId);
    }

    protected ClassSelectorDialog(BaseActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_class_selector);
        rvClassSelector=findViewById(R.id.rvClassSelector);
        // Two columns per row.
        rvClassSelector.setLayoutManager(new GridLayoutManager(getContext(),2));
        btnCancle=findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(onClickCancle);
        // Attaches whatever setAdapter stored earlier, which may be null if it was never called.
        rvClassSelector.setAdapter(adapter);
    }

    public void setAdapter(ClassSelectorAdapter adapter) {
        this.adapter = adapter;
        if (rvClassSelector!=null){
            rvClassSelector.setAdapter(adapter);
        }
    }
}
