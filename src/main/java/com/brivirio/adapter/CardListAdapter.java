/*
 * Shows a grid of CardData items. Owned cards (nUse_Count above zero) display a decrypted image
 * and an "X" count badge; unowned ones show a placeholder. The placeholder view's tag also serves
 * as a cache key for the image last loaded into that holder, so rebinding the same card skips
 * decryption and loading. Each row's touch area carries its position as a tag, which the click
 * handler passes to the registered OnItemClickListener.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.CardData;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<CardData> mlist = null;
	private LayoutInflater mInflater = null;
	private Context mContext;
	private Activity activity;
	private RequestManager mGlide;

	public CardListAdapter(Activity act, RequestManager glide, List<CardData> list){
		mInflater = LayoutInflater.from(act);
		mGlide = glide;
		mlist = list;
		activity = act;
		mContext = act;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, null));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		if(getItemViewType(position) == 1)
		{
			CardHolder cardHolder = (CardHolder)holder;
			final CardData info = mlist.get(position);

			// The position is stored on every bind because holders are recycled; the click handler
			// reads it back instead of capturing it.
			cardHolder.lay_touch.setTag(position);

			// The tag holds the strImage last loaded into iv_card for this holder, or null if
			// nothing has been loaded yet.
			String strTag = (String)cardHolder.iv_empty.getTag();
			if(info.nUse_Count > 0)
			{
				boolean isInfo = false;
				// Reloads when no image has been loaded yet or a different card's image is
				// showing. For example, a recycled holder tagged with card A and now bound to card
				// B triggers a fresh load.
				if(TextUtils.isEmpty(strTag) || !cardHolder.iv_empty.getTag().equals(info.strImage))
					isInfo = true;

				cardHolder.iv_empty.setVisibility(View.GONE);
				cardHolder.iv_card.setVisibility(View.VISIBLE);
				cardHolder.tv_link.setVisibility(View.VISIBLE);
				cardHolder.tv_link.setText("X"+info.nUse_Count);

				if(isInfo)
				{
					// Bytes are read from the gacha folder under the hashed image name. Glide
					// skips both its memory and disk caches, so these bytes are the only source,
					// and a 30% thumbnail is shown first.
					byte [] byteImg = Util.getDecryptionImageData(mContext, UDefine.GACHA_PATH(activity), Util.getHashCode(info.strImage));
					mGlide.load(byteImg).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.3f).into(cardHolder.iv_card);
					// The tag is set after the load is issued, so the next bind with the same
					// image skips this block.
					cardHolder.iv_empty.setTag(info.strImage);
				}
			}
			else
			{
				// The tag is left unchanged here. If this holder later shows the same card as
				// owned again, the image still in iv_card is reused without reloading.
				cardHolder.iv_empty.setVisibility(View.VISIBLE);
				cardHolder.iv_card.setVisibility(View.GONE);
				cardHolder.tv_link.setVisibility(View.GONE);
			}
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

	public void add(List<CardData> list) {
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
	public Object getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the passed reference rather than a copy, so later edits by the caller are seen here.
	 */
	public void reload(List<CardData> list)
	{
		mlist = list;
		notifyDataSetChanged();
	}

	public class CardHolder extends RecyclerView.ViewHolder
	{
		RelativeLayout lay_touch;
		ImageView iv_empty;
		ImageView iv_card;
		TextView tv_link;

		public CardHolder(View controlView)
		{
			super(controlView);

			lay_touch = controlView.findViewById(R.id.lay_touch);
			iv_empty = controlView.findViewById(R.id.iv_empty);
			iv_card = controlView.findViewById(R.id.iv_card);
			tv_link = controlView.findViewById(R.id.tv_link);

			lay_touch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag set in onBindViewHolder is unboxed here. A listener must be
					// registered before any click, since it is called without a null check.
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
