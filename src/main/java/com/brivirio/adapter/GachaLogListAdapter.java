/*
 * Lists GachaLogData entries as rows of title, date and point value in a RecyclerView. The
 * isGachaLog flag is fixed at construction and decides whether the point column is hidden for
 * every row. The list may start null: getItemCount then reports zero, and add adopts the incoming
 * list instead of appending to it.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.GachaLogData;
import com.brivirio.signle.delicious.R;

import java.util.List;

public class GachaLogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<GachaLogData> mlist = null;
	private LayoutInflater mInflater = null;
	private Activity activity;
	private boolean isGachaLog;

	public GachaLogListAdapter(Activity act, boolean isGachaLog, List<GachaLogData> list){
		mInflater = LayoutInflater.from(act);
		mlist = list;
		activity = act;
		this.isGachaLog = isGachaLog;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new GachaLogHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gacha_log, null));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		if(getItemViewType(position) == 1)
		{
			GachaLogHolder gachaLogHolder = (GachaLogHolder)holder;
			final GachaLogData info = mlist.get(position);

			gachaLogHolder.tv_title.setText(info.strTitle);
			gachaLogHolder.tv_date.setText(info.strDate);
			// Concatenating with an empty string turns the int into text; setText with a bare int
			// would be treated as a resource id.
			gachaLogHolder.tv_point.setText(""+info.nPoint);
			// When isGachaLog is true the points column is hidden, so the same layout serves rows
			// with and without points.
			gachaLogHolder.tv_point.setVisibility(isGachaLog ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public int getItemCount()
	{
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return mlist != null ? 1 : position;
	}

	public void add(List<GachaLogData> list) {
		// A null list is replaced by the passed list itself, not a copy, so the caller's list
		// becomes the adapter's backing store.
		if(mlist != null)
			mlist.addAll(list);
		else
			mlist = list;

		notifyDataSetChanged();
	}
	/**
	 * These methods assume a non-null list, unlike add.
	 */
	public void deleteItem(int nPos) {
		mlist.remove(nPos);
		notifyDataSetChanged();
	}
	public void clear() {
		mlist.clear();
		notifyDataSetChanged();
	}
	public Object getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void reload(List<GachaLogData> list)
	{
		mlist = list;
		notifyDataSetChanged();
	}

	public class GachaLogHolder extends RecyclerView.ViewHolder
	{
		TextView tv_date, tv_title, tv_point;

		public GachaLogHolder(View controlView)
		{
			super(controlView);

			tv_date = controlView.findViewById(R.id.tv_date);
			tv_title = controlView.findViewById(R.id.tv_title);
			tv_point = controlView.findViewById(R.id.tv_point);
		}
	}
}
