/*
 * Binds a list of BookMarkData rows into a RecyclerView through BookMarkHolder, which draws each
 * row from the activity, context, item and position. A row click passes the item object to an
 * optional OnItemClickListener. The list is held by reference, so the mutators edit the caller's
 * list in place. setOpenTime and setChapterID change fields on the items themselves.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.LogoActivity;
import com.brivirio.adapter.holder.BookMarkHolder;
import com.brivirio.data.BookMarkData;
import com.brivirio.signle.delicious.R;
import com.fentevia.util.UUtil;

import java.util.List;

public class BookMarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private LogoActivity mActivity;
	private List<BookMarkData> mlist = null;
	/**
	 * As a static int with no initializer it starts at 0, and every row reports this type while
	 * the list exists.
	 */
	public static int VIEW_TYPE_DEFAULT;

	public BookMarkListAdapter(LogoActivity activity, Context context, List<BookMarkData> list) {
		mActivity = activity;
		mContext = context;
		mlist = list;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new BookMarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, null));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		if(getItemViewType(position) == VIEW_TYPE_DEFAULT)
		{
			BookMarkHolder bookMarkHolder = (BookMarkHolder)holder;
			final BookMarkData info = mlist.get(position);

			bookMarkHolder.setDisplay(mActivity, mContext, info, position);

			// The listener field is read at click time, so a listener registered after binding
			// still receives clicks.
			bookMarkHolder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(info);
				}
			});
		}
	}

	@Override
	public int getItemCount()
	{
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public  int getItemViewType(int position)
	{
		return mlist != null ? VIEW_TYPE_DEFAULT : position;
	}

	/**
	 * Parses each item's strNo as an integer and updates only the first match. For example, with
	 * section numbers "3", "5", "5" and nSectionNo 5, only the second item gets the new time. The
	 * list must not be null.
	 */
	public void setOpenTime(int nSectionNo, String strOpenTime) {
		for(int n = 0; n < mlist.size(); n++) {
			if(UUtil.getInteger(mlist.get(n).strNo) == nSectionNo) {
				mlist.get(n).strOpenTime = strOpenTime;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Sets isLook on exactly those items whose parsed chapter id equals nChapterID and clears it
	 * on the rest. It does not notify, so the caller must refresh the view.
	 */
	public void setChapterID(int nChapterID)
	{
		if(mlist != null) {
			for(BookMarkData data : mlist) {
				data.isLook = UUtil.getInteger(data.strChapterID) == nChapterID;
			}
		}
	}

	/**
	 * Unlike the list overload, this does not notify the adapter, so the new row appears only
	 * after a later refresh.
	 */
	public void add(BookMarkData data)
	{
		mlist.add(data);
	}
	public void add(List<BookMarkData> list) {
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

	/**
	 * Keeps the passed reference rather than a copy, so later changes the caller makes to that
	 * list show up here too.
	 */
	public void reload(List<BookMarkData> list)
	{
		mlist = list;
		notifyDataSetChanged();
	}

	public OnItemClickListener mOnItemClickListener;
	public interface OnItemClickListener{
		void onItemClick(BookMarkData info);
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
}
