/*
 * Shows an array of strings in a list dialog and passes the tapped item on to a listener supplied
 * by the caller. The constructor only stores its arguments. Each call to show() inflates a fresh
 * layout, builds an adapter over the values and creates a new dialog. Because the outside-touch
 * setting is read inside show(), setOutsideCancle must be called before show() for it to take
 * effect.
 */
package me.evtatia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvitro.fruitbox.R;

public class ListSelection {
    private Dialog dialog;
    /**
     * Defaults to true, so a touch outside the dialog cancels it unless setOutsideCancle(false) is
     * called before show().
     */
    private boolean outsideCancel = true;
    private Context context;
    private String[] values;
    private String title;
    private AdapterView.OnItemClickListener listener;

    public ListSelection(String title,String[] values, Context context, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.values = values;
        this.title = title;
        this.listener = listener;
    }

    public void setOutsideCancle(boolean outsideCancel){
        this.outsideCancel = outsideCancel;
    }

    public void show() {
        View v = LayoutInflater.from(context).inflate(R.layout.selection_list_layout, null);
        ListView listView = v.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, R.layout.selector_list_item, R.id.name_id, values);
        listView.setAdapter(adapter);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog field is assigned further down in show(), but a click can only arrive
                // once the dialog is visible, so it is set by then. The dialog is cancelled before
                // the caller's listener runs, and a null listener just closes it.
                dialog.cancel();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        };
        // list item click event
        listView.setOnItemClickListener(onItemClickListener);
        // dialog
        dialog = new BaseSafeDialog(context, R.style.Theme_EvtaTia_Dialog_Other);
        // Each call to show() replaces the dialog field with a new instance; an earlier dialog is
        // not closed here.
        dialog
                .setContentView(v);
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.show();
    }
}
