/*
 * Binds one row of a forwarded chat record whose message type has no dedicated layout. It shows
 * the sender nickname and time, a fixed unknown-message placeholder, and a day header and bottom
 * divider. The header and divider follow the same rules as the other forwarded-record rows, both
 * decided by comparing this entry's calendar day with its neighbours in the adapter's data list.
 */
package com.dorvorix.app.im.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

public class ForwardChatRecordMsgViewHolderUndef extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {
    public ForwardChatRecordMsgViewHolderUndef(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity data, int position, boolean isScrolling) {
        View llDate = holder.getView(R.id.ll_date);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvNameAndTime = holder.getView(R.id.tv_name_and_time);
        TextView tvMessageText = holder.getView(R.id.tv_message_text);
        View viewBottomLine = holder.getView(R.id.view_bottom_line);
        //日期展示
        if (position != 0) {
            ForwardChatRecordEntity lastData = (ForwardChatRecordEntity) getAdapter().getData().get(position - 1);
            String nowDate = millis2String(data.getMsgTimestamp(), "yyyy-MM-dd");
            String lastDate = millis2String(lastData.getMsgTimestamp(), "yyyy-MM-dd");
            if (nowDate.equals(lastDate)) {
                llDate.setVisibility(View.GONE);
            } else {
                llDate.setVisibility(View.VISIBLE);
                tvDate.setText(nowDate);
            }
        } else {
            llDate.setVisibility(View.VISIBLE);
            tvDate.setText(millis2String(data.getMsgTimestamp(), "yyyy-MM-dd"));
        }
        //分割线显示
        if (position != getAdapter().getData().size() - 1) {
            ForwardChatRecordEntity nextData = (ForwardChatRecordEntity) getAdapter().getData().get(position + 1);
            String nowDate = millis2String(data.getMsgTimestamp(), "yyyy-MM-dd");
            String nextDate = millis2String(nextData.getMsgTimestamp(), "yyyy-MM-dd");
            if (nowDate.equals(nextDate)) {
                viewBottomLine.setVisibility(View.VISIBLE);
            } else {
                viewBottomLine.setVisibility(View.GONE);
            }
        } else {
            viewBottomLine.setVisibility(View.GONE);
        }
        // 昵称及日期展示
        tvNameAndTime.setText(data.getFromNick() + "      " + millis2String(data.getMsgTimestamp(), "HH:mm:ss"));
        // 消息展示
        tvMessageText.setText("[未知消息]");
    }

    private String millis2String(long millis, String format) {
        return DateTimeUtil.ConvertLongToDateTime(millis, format);
    }
}
