/*
 * Binds one row of a forwarded chat record list whose item is itself a forwarded chat record. It
 * sets the day header from the previous item and the divider from the next, then writes the sender
 * and time. It shows the summary from the item's attach JSON. Tapping the summary area opens a
 * nested record screen for the item's forward id.
 */
package com.dorvorix.app.im.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.activity.ForwardChatRecordActivity;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

public class ForwardChatRecordMsgViewHolderForward extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {

    public ForwardChatRecordMsgViewHolderForward(BaseQuickAdapter adapter) {
        super(adapter);
    }

    private static final String AttachModel = "{\"type\":\"FORWARD\",\"forwardMsgId\":74,\"abbreviatedMsg\":\"示例用户:[订单消...\"}";

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity item, int position, boolean isScrolling) {
        View llDate = holder.getView(R.id.ll_date);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvNameAndTime = holder.getView(R.id.tv_name_and_time);

        View llChatContent = holder.getView(R.id.ll_chat_content);
        TextView tvChatContent = holder.getView(R.id.tv_chat_content);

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
            String currentDate = millis2String(item.getMsgTimestamp(), "yyyy-MM-dd");
            llDate.setVisibility(View.VISIBLE);
            tvDate.setText(currentDate);
        }
        // The divider shows only between two same-day rows; the last row, at size - 1, never has
        // one.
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

        // attach must be JSON object text. abbreviatedMsg and forwardMsgId are read as strings, so
        // a numeric id comes back as its text, and a missing key gives null.
        JSONObject jsonObject = JSON.parseObject(item.getAttach());
        String abbreviatedMsg = jsonObject.getString("abbreviatedMsg");// 聊天记录摘要
        String forwardMsgId = jsonObject.getString("forwardMsgId");// 聊天记录转发id
        tvChatContent.setText(abbreviatedMsg);
        // The listener is set anew on each bind and captures this row's forwardMsgId, so a reused
        // view opens the record of the row it now shows.
        llChatContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardChatRecordActivity.start(holder.getContext(), forwardMsgId, true);
            }
        });
    }

    private String millis2String(long time, String pattern) {
        return DateTimeUtil.ConvertLongToDateTime(time, pattern);
    }

}
