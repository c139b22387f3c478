/*
 * Binds one row of a forwarded chat record list for a message whose attach text is JSON, and shows
 * a raw dump of it. Like the other row binders, it sets the day header from the previous item and
 * the divider from the next, then writes the sender nick and time. Finally it renders "type:
 * <type>, data: <raw attach>" into the message view.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

public class ForwardChatRecordMsgViewHolderCachedQueue extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {

    public ForwardChatRecordMsgViewHolderCachedQueue(BaseQuickAdapter adapter) {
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
        // The divider shows only between two rows of the same day. The last row, where position
        // equals size - 1, has no next item and hides it.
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

        // 聊天内容
        String attach = item.getAttach();
        // attach must parse to a JSON object. getString yields null when there is no type key, so
        // the shown text then starts with "type: null".
        String type = JSON.parseObject(attach).getString("type");
        String messageText = "type: " + type + ", data: " + item.getAttach();
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), tvMessageText,
                messageText, 0);
        // LinkMovementMethod lets clickable spans in the rendered text react to taps; without it
        // they would display but not respond.
        tvMessageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String millis2String(long time, String pattern) {
        return DateTimeUtil.ConvertLongToDateTime(time, pattern);
    }

}
