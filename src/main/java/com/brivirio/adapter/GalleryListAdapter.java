/*
 * Supplies gallery tiles to an AdapterView from a list of image names. getView reuses recycled
 * tile views through a ViewHolder kept in the view's tag. It loads each image with Glide from a
 * folder chosen by UDefine.isSharedFile and shows a covering layout unless a per-image preference
 * flag is set.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.bumptech.glide.Glide;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.util.HashMap;
import java.util.List;

public class GalleryListAdapter extends BaseAdapter {
	private List<String> mlist = null;
	private LayoutInflater mInflater = null;
	private Activity activity;

	HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	
	public GalleryListAdapter(Activity a, List<String> list){
		mInflater = LayoutInflater.from(a);
		activity = a;
		mlist = list;
	}
	
	public void add(List<String> list) {
		mlist.addAll(list);
		notifyDataSetChanged();
	}
	public void deleteItem(int nPos) {
		mlist.remove(nPos);
		notifyDataSetChanged();
	}
	public void clear() {
		mlist.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated only when there is none to recycle. Its child views are stored in
		// the tag so later calls avoid findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gallery, null);
			holder = new ViewHolder();
			holder.lay_secret = convertView.findViewById(R.id.lay_secret);
			holder.iv_model = convertView.findViewById(R.id.iv_model);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String strGallery = mlist.get(position);
		// An empty name clears the image but leaves lay_secret in whatever state the recycled view
		// had.
		if(TextUtils.isEmpty(strGallery)) {
			holder.iv_model.setImageDrawable(null);
		
		} else {
			// Files are stored under a hashed form of the entry name: in the shared folder for
			// shared entries and in the resource folder otherwise.
			String strImgPath = UDefine.RES_PATH(activity);
			if(UDefine.isSharedFile(strGallery))
				strImgPath = UDefine.SHARED_PATH(activity);

			Glide.with(activity).load(strImgPath + Util.getHashCode(strGallery)).into(holder.iv_model);

			// The preference key is the pref_event_img string followed by the entry name. A stored
			// true hides the overlay; a missing key defaults to false and keeps it shown.
			if(UPreferences.getBoolean(activity, UUtil.getString(activity, R.string.pref_event_img) + strGallery, false))
				holder.lay_secret.setVisibility(View.GONE);
			else
				holder.lay_secret.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		RelativeLayout lay_secret;
		ImageView iv_model;
		ImageView iv_num_0;
		ImageView iv_num_1;
	}
	
	public void init(int nSize) {
	}
	
	/**
	 * Keeps the passed reference, not a copy.
	 */
	public void reload(List<String> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
