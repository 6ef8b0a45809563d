/*
 * Feeds a list widget with SmsData rows drawn as chat bubbles, using one of three row layouts
 * picked by nType at construction. getView inflates a row once, keeps its views in a ViewHolder
 * stored as the row's tag, and rebinds the side, text and date on every call. Item clicks go by
 * position to an optional OnItemClickListener. The list passed in is kept rather than copied, so
 * add, deleteItem and clear change the caller's list, while reload swaps in another one. Each of
 * these then redraws the rows.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.SmsData;
import com.brivirio.signle.delicious.R;

import java.util.List;

public class SmsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    private OnItemClickListener mOnItemClickListener;
    private List<SmsData> mlist = null;
    /**
     * Row layout selector: 1, 2 and 0 map to three bubble layouts in getView. It is fixed for the
     * adapter's life, so a recycled row always has the matching layout.
     */
    private int nType;

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public void init(int nType){

    }

    public SmsListAdapter(Activity context, List<SmsData> mlist, int nType) {
        mInflater = LayoutInflater.from(context);
        this.mlist = mlist;
        this.nType = nType;
    }

    public void add(List<SmsData> mlist) {
        this.mlist.addAll(mlist);
        notifyDataSetChanged();
    }
    public void deleteItem(int position) {
        mlist.remove(position);
        notifyDataSetChanged();
    }
    public void clear() {
        mlist.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Only this method allows a null list, and it then reports no rows.
        if(mlist != null) return mlist.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after deleteItem every row below the removed one takes a new id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null)
        {
            if(nType == 1) {
                convertView = mInflater.inflate(R.layout.item_sms_sam, null);
            } else if(nType == 2) {
                convertView = mInflater.inflate(R.layout.item_sms_lg, null);
            } else if(nType == 0) {
                convertView = mInflater.inflate(R.layout.item_sms_vega, null);
            }

            // The six views are looked up once and kept in the tag, so rebinding a recycled row
            // needs no findViewById.
            holder = new ViewHolder();
            holder.lay_me = convertView.findViewById(R.id.lay_me);
            holder.lay_cter = convertView.findViewById(R.id.lay_cter);

            holder.tv_me_text = convertView.findViewById(R.id.tv_me_text);
            holder.tv_me_date = convertView.findViewById(R.id.tv_me_date);
            holder.tv_cter_text = convertView.findViewById(R.id.tv_cter_text);
            holder.tv_cter_date = convertView.findViewById(R.id.tv_cter_date);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        // Rebound on every call so recycled rows report their current position
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mOnItemClickListener != null){
                   mOnItemClickListener.onItemClick(position);
               }
            }
        });

        SmsData mSmsData = mlist.get(position);

        // Each row holds both bubbles and shows one of them: SENDER_YOU shows the lay_cter side,
        // and any other sender shows lay_me.
        if(mSmsData.nSender == SmsData.SENDER_YOU) {
            holder.lay_me.setVisibility(View.GONE);
            holder.lay_cter.setVisibility(View.VISIBLE);
        }
        else {
            holder.lay_me.setVisibility(View.VISIBLE);
            holder.lay_cter.setVisibility(View.GONE);
        }

        // Both sides get the same text and date, so a recycled row is correct whichever side the
        // visibility switch above leaves showing.
        holder.tv_me_text.setText(mSmsData.strText);
        holder.tv_cter_text.setText(mSmsData.strText);

        holder.tv_me_date.setText(mSmsData.strDate);
        holder.tv_cter_date.setText(mSmsData.strDate);

        return convertView;
    }
    /**
     * Replaces the reference without copying, so later add, deleteItem and clear act on this new
     * list.
     */
    public void reload(List<SmsData> mlist) {
        this.mlist = mlist;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    static class ViewHolder {
        RelativeLayout lay_me, lay_cter;
        TextView tv_me_text, tv_me_date;
        TextView tv_cter_text, tv_cter_date;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }


}
