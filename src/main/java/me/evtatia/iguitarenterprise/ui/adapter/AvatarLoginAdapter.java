/*
 * A RecyclerView adapter for a grid of class members, each shown as an avatar image and a name.
 * Items are added through addData and must be ClassInfo.StudentsInfoEntity objects. A member with
 * an empty avatar gets one of a fixed list of URLs, chosen by position. Taps on an item's
 * background image go to the inherited itemClick listener, using the position that
 * onBindViewHolder stored in the view's tag.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.model.ClassInfo;
import me.evtatia.iguitarenterprise.ui.adapter.base.BaseRecycleAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;

public class AvatarLoginAdapter extends BaseRecycleAdapter {
	/**
	 * These are fallback avatar URLs, indexed by position modulo the array length. With 10
	 * entries, position 13 uses index 3.
	 */
	String []avatars={
			"http://img.avatars.example/avatar/5c7435039344ee834755856b8a3200ac-large",
			"http://img.avatars.example/avatar/94082cc2d0d0f3bf0ca53b1182d56e5f-large",
			"http://img.avatars.example/avatar/4c1ffa8facb7c8a0ae42b6d56dd79081-large",
			"http://img.avatars.example/avatar/197e86d1c1c9ceb39714debe7a9b29e1-large",
			"http://img.avatars.example/avatar/d6a434bb2c67f561c8c0915b717e6fa4-large",
			"http://img.avatars.example/avatar/9a7b0b9fa9b1e1dff6491e54c5275ebc-large",
			"http://img.avatars.example/avatar/c4577f5215375dd5d4d6a1a75d726e54-large",
			"http://img.avatars.example/avatar/4a81d836e901418c7ba9d76192e0f3ca-large",
			"http://img.avatars.example/avatar/30bf1c5e7e0c8cae65abf5b004773f96-large",
			"http://img.avatars.example/avatar/c331f67909cdc02a6b77c56ffc8c8230-large"

	};
	private final List mData = new ArrayList();
	private Context mContext;
	
	public AvatarLoginAdapter(Context context) {
		mContext = context;
	}

	public AvatarLoginAdapter(Context context,RecyclerView recycle) {
		super(recycle);
		mContext = context;
	}
	
	/**
	 * With needClear true the list is replaced, and with false the new data is appended. A null
	 * list with needClear true leaves the adapter empty. Either way the whole view is refreshed.
	 */
	public void addData(List data,boolean needClear) {
		if(needClear){
			mData.clear();
		}
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder=null;
		// Only view type 1 creates a holder. getItemViewType always returns 1, so the holder is
		// not left null here.
		switch(viewType){
			case 1:
				holder = new MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.class_member_gird_item, parent, false));
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof MemberHolder){
			// The cast assumes every item in mData is a StudentsInfoEntity. The position is then
			// stored as the tag on imv_bg, for the click handler to read.
			ClassInfo.StudentsInfoEntity entity=(ClassInfo.StudentsInfoEntity)getItem(position);
			if(!TextUtils.isEmpty(entity.getAvatar())){
				ImageHelper.displayImageWithAll(mContext, ((MemberHolder) holder).imv_avatar, entity.getAvatar(), R.mipmap.icon_replace_head, 0, 0, 0, -1,true, null);
			}else {
				int test=position%avatars.length;
				ImageHelper.displayImageWithAll(mContext, ((MemberHolder) holder).imv_avatar,avatars[test], R.mipmap.icon_replace_head, 0, 0, 0, -1,true, null);
			}
			((MemberHolder) holder).tv_name.setText(entity.getName());
			((MemberHolder) holder).imv_bg.setTag(position);
		}
	}
	
	@Override
	public int getItemCount() {
		return ListUtil.isEmpty(mData)?0:mData.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	
	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if(!ListUtil.isEmpty(mData) && position<mData.size()){
			return mData.get(position);
		}
		return null;
	}
	
	/**
	 * 班级成员
	 */
	class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private View container;
		private TextView tv_name;
		private ImageView imv_avatar,imv_bg;
		public MemberHolder(View itemView) {
			super(itemView);
			container=itemView.findViewById(R.id.container);
			tv_name=itemView.findViewById(R.id.tv_name);
			imv_avatar=itemView.findViewById(R.id.imv_avatar);
			imv_bg=itemView.findViewById(R.id.imv_bg);
			// Only the background image listens for clicks. The whole item is not wired.
			imv_bg.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// The tag is the adapter position stored during binding. The view is marked selected
			// only when a listener is registered.
			if(v.getTag()!=null && v.getTag() instanceof Integer){
				int p=(Integer)v.getTag();
				if(itemClick!=null){
					itemClick.onItemClick(p);
					v.setSelected(true);
				}
				ClassInfo.StudentsInfoEntity item=(ClassInfo.StudentsInfoEntity)getItem(p);
			}
		}
	}
}
