/*
 * Shows a confirm dialog with cancel and sure buttons over a container view. Tapping the container
 * or cancel dismisses the dialog, and sure dismisses it and then runs the callback from
 * setOnClickSure.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;

public class BuyAfterClassDialog extends BaseDialog {
    private View btnCancle;
    private View btnSure;
    private View.OnClickListener onClickSure;
    private View rl_container;
    public BuyAfterClassDialog(Activity context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_after_class);
        btnCancle=findViewById(R.id.btnCancle);
        btnSure=findViewById(R.id.btnSure);
        rl_container=findViewById(R.id.rl_container);
        // rl_container and btnCancle share the dismissClick listener inherited from BaseDialog.
        rl_container.setOnClickListener(dismissClick);
        btnCancle.setOnClickListener(dismissClick);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(BuyAfterClassDialog.this);
                if (onClickSure!=null){
                    onClickSure.onClick(v);
                }
            }
        });
    }





    /**
     * If this is called after creation, the callback replaces the button's dismissing wrapper, so
     * sure then runs only the callback; if it is called before creation, the wrapper from onCreate
     * is used.
     */
    public void setOnClickSure(View.OnClickListener onClickSure) {
        this.onClickSure = onClickSure;
        if (btnSure!=null){
            btnSure.setOnClickListener(onClickSure);
        }
    }
}
