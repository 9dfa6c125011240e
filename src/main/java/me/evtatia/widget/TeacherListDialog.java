/*
 * A dialog listing users in a grid inside a RecyclerView. Tapping a user dismisses the dialog and
 * passes the position to an optional callback. In onCreate the column count and the sizes of the
 * container and the list are chosen from the number of users. The close icon and the outer frame
 * hide the dialog through DialogShowUtil.
 */
package me.evtatia.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitro.fruitbox.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.model.BaseUser;
import me.evtatia.iguitarenterprise.ui.adapter.TeacherListAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.IRecycleItemClick;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.UIHelper;

/**
 * 成员一览
 */

public class TeacherListDialog extends BaseDialog {
    private TeacherListAdapter memberAdapter;
    private RecyclerView recyclerView;
    /**
     * Replaced by the constructor's list, which must be non-null because onCreate calls size() on
     * it.
     */
    private List<BaseUser> teacherList = new ArrayList<>();
    /**
     * Optional; it must be set before a user is tapped to receive the position.
     */
    private IRecycleItemClick itemClick;
    ViewGroup.LayoutParams params1;
    private TextView tv_title;
    private ImageView imvClose;
    private FrameLayout fl_conatiner;
    private RelativeLayout rl_container;

    public TeacherListDialog(Activity context, List<BaseUser> members) {
        super(context);
        this.teacherList = members;
    }

    public void setItemClick(IRecycleItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_list);
        tv_title= findViewById(R.id.tv_title);
        imvClose= findViewById(R.id.imv_close);
        recyclerView = findViewById(R.id.recycle);
        // Columns follow the user count below four. For example, 2 users give 2 columns, while 0
        // users or 4 and more give 4.
        int lineN = 4;
        // 列数不少于1，否则GridLayoutManager会抛出异常
        if (teacherList.size() < 4 && teacherList.size() > 0) {
            lineN = teacherList.size();
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), lineN));
        memberAdapter = new TeacherListAdapter(getContext(), recyclerView);
        rl_container= findViewById(R.id.rl_container);
        fl_conatiner= findViewById(R.id.fl_container);
        fl_conatiner.setOnClickListener(cancleListener);
        // Data is added before the adapter is attached to the RecyclerView.
        memberAdapter.addData(teacherList, true);
        recyclerView.setAdapter(memberAdapter);
        imvClose.setOnClickListener(cancleListener);
        memberAdapter.setItemClick(new IRecycleItemClick() {
            @Override
            public void onItemClick(int pos) {
                // The dialog is dismissed first, then the position is forwarded.
                dismiss();
                if (itemClick != null) {
                    itemClick.onItemClick(pos);
                }
            }
        });
        ViewGroup.LayoutParams params=rl_container.getLayoutParams();
        params1 = recyclerView.getLayoutParams();
        // More than four users get a 280dp-tall box, and the list width stays as the layout
        // defines it. Four or fewer get 180dp, and the list is narrowed to 90dp per user plus
        // 20dp. For example, 3 users give 290dp in pixels, with each dip2px value rounded on its
        // own.
        if(teacherList.size()>4){
            params.height=UIHelper.dip2px(280);
        }else {
            params.height=UIHelper.dip2px(180);
            params1.width=teacherList.size()* UIHelper.dip2px(90)+ UIHelper.dip2px(20);
        }
        rl_container.setLayoutParams(params);
        recyclerView.setLayoutParams(params1);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * onCreate uses it.
     */
    private View.OnClickListener cancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogShowUtil.hideDialog(TeacherListDialog.this);
        }
    };

    @Override
    public void show() {
        super.show();
        // Gravity is set after super.show, which creates and attaches the window on the first
        // show.
        getWindow().setGravity(Gravity.CENTER);

    }
}
