/*
 * Renders the link entries of one CardData as buttons in a RecyclerView. Each button shows how far
 * the card's use count has progressed toward that link's open count. Rows read mCardData.mLinkData
 * directly, so add, deleteItem and clear change the list that the CardData itself holds. Each
 * button carries its position as a tag, which the click handler passes to the registered
 * OnItemClickListener.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.CardData;
import com.brivirio.data.CardLinkData;
import com.brivirio.signle.delicious.R;
import com.brivirio.view.StrokeTextView;

import java.util.List;

public class LinkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private CardData mCardData;
	private LayoutInflater mInflater = null;
	private Activity activity;

	public LinkListAdapter(Activity act, CardData cardData){
		mInflater = LayoutInflater.from(act);
		mCardData = cardData;
		activity = act;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new LinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_link, null));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		if(getItemViewType(position) == 1)
		{
			LinkHolder linkHolder = (LinkHolder)holder;
			final CardLinkData info = mCardData.mLinkData.get(position);

			linkHolder.lay_touch.setTag(position);
			// The count text shows the card's use count over the link's open count.
			linkHolder.tv_count.setText("("+ mCardData.nUse_Count+"/"+info.nOpenCount+")");

			// A link is unlocked once the use count reaches its open count. Below that, the button
			// is greyed out; for example, use 1 and open 3 shows "(1/3)". At or above it, the text
			// is capped, so use 5 and open 3 shows "(3/3)" in white.
			if(mCardData.nUse_Count < info.nOpenCount) {
				linkHolder.lay_touch.setBackgroundResource(R.drawable.udialog_btn_no);
				linkHolder.tv_count.setTextColor(Color.GRAY);
				linkHolder.tv_text.setTextColor(Color.GRAY);

				// StrokeTextView takes a separate outline colour, so each branch sets text, stroke
				// and background. This way a recycled holder never keeps the other state's look.
				linkHolder.tv_count.setStrokeColor(activity.getResources().getColor(R.color.dialog_btn_no_press));
				linkHolder.tv_text.setStrokeColor(activity.getResources().getColor(R.color.dialog_btn_no_press));
			}
			else {
				linkHolder.tv_count.setText("("+ info.nOpenCount+"/"+info.nOpenCount+")");

				linkHolder.lay_touch.setBackgroundResource(R.drawable.udialog_btn_yes);
				linkHolder.tv_count.setTextColor(Color.WHITE);
				linkHolder.tv_text.setTextColor(Color.WHITE);

				linkHolder.tv_count.setStrokeColor(activity.getResources().getColor(R.color.dialog_btn_yes_press));
				linkHolder.tv_text.setStrokeColor(activity.getResources().getColor(R.color.dialog_btn_yes_press));
			}
		}
	}

	@Override
	public int getItemCount()
	{
		// A null link list yields no rows, but mCardData itself must not be null.
		return mCardData.mLinkData != null ? mCardData.mLinkData.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return mCardData.mLinkData != null ? 1 : position;
	}

	/**
	 * Changes mCardData's own list, so the change is visible to everything holding that same
	 * CardData object.
	 */
	public void add(List<CardLinkData> list) {
		mCardData.mLinkData.addAll(list);
		notifyDataSetChanged();
	}
	public void deleteItem(int nPos) {
		mCardData.mLinkData.remove(nPos);
		notifyDataSetChanged();
	}
	public void clear() {
		mCardData.mLinkData.clear();
		notifyDataSetChanged();
	}
	public Object getItem(int position) {
		return mCardData.mLinkData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the whole CardData, so the rows then reflect the new card's use count and links.
	 */
	public void reload(CardData cardData)
	{
		mCardData = cardData;
		notifyDataSetChanged();
	}

	public class LinkHolder extends RecyclerView.ViewHolder
	{
		LinearLayout lay_touch;
		StrokeTextView tv_count;
		StrokeTextView tv_text;

		public LinkHolder(View controlView)
		{
			super(controlView);

			lay_touch = controlView.findViewById(R.id.lay_touch);
			tv_count = controlView.findViewById(R.id.tv_count);
			tv_text = controlView.findViewById(R.id.tv_text);

			lay_touch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The position comes from the tag set during binding. A listener must be
					// registered first, since it is called without a null check.
					int nPos = (int)v.getTag();
					mOnItemClickListener.onItemClick(nPos);
				}
			});
		}
	}


	private OnItemClickListener mOnItemClickListener;
	public interface OnItemClickListener{
		void onItemClick(int nPos);
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
}
