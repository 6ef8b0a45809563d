/*
 * Binds one BookMarkData to a bookmark row. It marks the row selected once it has been looked at,
 * decides whether the lock area shows, and picks a lock icon, an unlock icon or a countdown text.
 * It also sets the title and fades it for open items. The charge check, the stored start index and
 * the activity's nAdType are all read again on each setDisplay call.
 */
package com.brivirio.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.LogoActivity;
import com.brivirio.data.BookMarkData;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

public class BookMarkHolder extends RecyclerView.ViewHolder {
    public View mView;

    private LinearLayout ll_bookmark;

    private RelativeLayout rl_lock;//잠금 visibility
    private ImageView iv_lock;//잠금
    private ImageView iv_unlock;//잠금해재

    private TextView tv_title;

    private TextView tv_timer;//시간제 잠금

    public BookMarkHolder(View v) {
        super(v);

        mView = v;
        // The row fills the parent's width and wraps its content height, replacing whatever params
        // the inflated row had.
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll_bookmark = mView.findViewById(R.id.ll_bookmark);

        rl_lock = mView.findViewById(R.id.rl_lock);
        iv_lock = mView.findViewById(R.id.iv_lock);
        iv_unlock = mView.findViewById(R.id.iv_unlock);
        tv_title = mView.findViewById(R.id.tv_title);
        tv_timer = mView.findViewById(R.id.tv_timer);
    }

    public void setDisplay(LogoActivity mActivity, Context mContext, BookMarkData mBookMarkData, int position) {
        ll_bookmark.setSelected(mBookMarkData.isLook);

        int nStartIndex = UPreferences.getInt(mContext, mContext.getString(R.string.pref_charge_index));

        if (Util.isCharge(mContext)) {
            rl_lock.setVisibility(View.GONE);
        } else {
            // Items numbered below the stored index are open. With index 10, strNo "7" hides the
            // lock and "12" shows it, and an equal number stays locked. The icon choice below
            // still runs when the area is hidden.
            rl_lock.setVisibility(nStartIndex > UUtil.getInteger(mBookMarkData.strNo) ? View.GONE : View.VISIBLE);

            //무비광고
            if (mActivity.nAdType == 4) {
                iv_lock.setVisibility(View.GONE);
                iv_unlock.setVisibility(View.VISIBLE);
                tv_timer.setVisibility(View.GONE);
            }
            //시간제
            else if(mActivity.nAdType == 5 && !TextUtils.isEmpty(mBookMarkData.strOpenTime)){
                // Timer mode needs a non-empty strOpenTime. With type 5 and an empty time, the row
                // falls through to the plain lock icon.
                iv_lock.setVisibility(View.GONE);
                iv_unlock.setVisibility(View.GONE);
                tv_timer.setVisibility(View.VISIBLE);

                tv_timer.setText(mBookMarkData.strOpenTime);

            } else{
                iv_lock.setVisibility(View.VISIBLE);
                iv_unlock.setVisibility(View.GONE);
                tv_timer.setVisibility(View.GONE);
            }
        }

        tv_title.setText(mBookMarkData.strTitle);
        // Open items use the same color with alpha 0x88, so they look faded.
        tv_title.setTextColor(Color.parseColor(mBookMarkData.isOpen ? "#88434658" : "#434658"));
    }

}
