/*
 * Binds one voice-message row of a forwarded chat record list. It reads the neighbouring items in
 * the adapter's data to decide whether to show a day header above the row and a divider below it.
 * It then fills in the sender nick, the time of day and a fixed voice label. The row never plays
 * the audio; it only shows the placeholder text.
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

public class ForwardChatRecordMsgViewHolderAudio extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {

    public ForwardChatRecordMsgViewHolderAudio(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity item, int position, boolean isScrolling) {
        View llDate = holder.getView(R.id.ll_date);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvNameAndTime = holder.getView(R.id.tv_name_and_time);
        TextView tvMessageText = holder.getView(R.id.tv_message_text);
        View viewBottomLine = holder.getView(R.id.view_bottom_line);
        // 首条数据也展示日期
        if (position != 0) {
            ForwardChatRecordEntity lastItem = (ForwardChatRecordEntity) getAdapter().getData().get(position - 1);
            String currentDate = millis2String(item.getMsgTimestamp(), "yyyy-MM-dd");
            String lastDate = millis2String(lastItem.getMsgTimestamp(), "yyyy-MM-dd");
            boolean isTheSame = currentDate.equals(lastDate);
            if (isTheSame) {
                llDate.setVisibility(View.GONE);
            } else {
                llDate.setVisibility(View.VISIBLE);
                tvDate.setText(currentDate);
            }
        } else {
            llDate.setVisibility(View.VISIBLE);
            tvDate.setText(millis2String(item.getMsgTimestamp(), "yyyy-MM-dd"));
        }
        // The divider joins rows of the same day, so it shows only when the next item formats to
        // the same day string. The last row never gets one: with 3 items, position 2 equals size -
        // 1.
        if (position != getAdapter().getData().size() - 1) {
            ForwardChatRecordEntity nextItem = (ForwardChatRecordEntity) getAdapter().getData().get(position + 1);
            String currentDate = millis2String(item.getMsgTimestamp(), "yyyy-MM-dd");
            String nextDate = millis2String(nextItem.getMsgTimestamp(), "yyyy-MM-dd");
            boolean isTheSame = currentDate.equals(nextDate);
            if (isTheSame) {
                viewBottomLine.setVisibility(View.VISIBLE);
            } else {
                viewBottomLine.setVisibility(View.GONE);
            }
        } else {
            viewBottomLine.setVisibility(View.GONE);
        }

        // 姓名跟聊天时间
        tvNameAndTime.setText(item.getFromNick()
                + "      "
                + millis2String(item.getMsgTimestamp(), "HH:mm:ss"));
        tvMessageText.setText("[语音]");
    }

    private String millis2String(long time, String pattern) {
        return DateTimeUtil.ConvertLongToDateTime(time, pattern);
    }

}
