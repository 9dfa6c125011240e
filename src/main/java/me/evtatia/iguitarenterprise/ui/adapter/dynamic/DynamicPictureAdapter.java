/*
 * Shows a list of image URLs, one ImageView per row, for the picture strip inside
 * text-and-pictures feed rows. setDatas replaces the whole list and refreshes it, and each
 * ImageHolder loads its URL through ImageHelper.
 */
package me.evtatia.iguitarenterprise.ui.adapter.dynamic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;

public class DynamicPictureAdapter extends BaseRecycleAdapter {

    /**
     * Raw list that must hold only Strings, since onBindViewHolder casts each item to String.
     */
    private List datas = new ArrayList();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is ignored; every row uses the same holder.
        return new ImageHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ImageHolder imageHolder = (ImageHolder) holder;

        imageHolder.bind((String) getItem(position));
    }

    @Override
    public Object getItem(int position) {

        return datas.get(position);
    }

    @Override
    public int getItemCount() {

        return datas.size();
    }

    /**
     * Old URLs are always cleared, so input that ListUtil judges empty leaves the strip blank
     * after the refresh.
     */
    public void setDatas(List urls) {

        this.datas.clear();

        if (!ListUtil.isEmpty(urls)) {

            this.datas.addAll(urls);
        }

        notifyDataSetChanged();
    }


    class ImageHolder extends RecyclerView.ViewHolder {

        public ImageHolder() {

            // Inflated from the application context with no parent, so layout params on the root
            // of the item layout are not applied.
            super(LayoutInflater.from(EvtaTiaEnterpriseApplication.getInstance()).inflate(R.layout.adapter_image, null, false));

            imageView = itemView.findViewById(R.id.imgPic);
        }

        ImageView imageView;

        void bind(String url) {

            ImageHelper.displayImage(EvtaTiaEnterpriseApplication.getInstance(),imageView,R.mipmap.login_bg,url);
        }
    }
}
