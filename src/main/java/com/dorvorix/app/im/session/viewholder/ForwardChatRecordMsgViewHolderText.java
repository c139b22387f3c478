/*
 * Binds a plain text entry of a forwarded chat record list. It sets the day header from the
 * previous entry and the divider from the next one, shows the sender and time, and renders the
 * message body with emoji as inline images.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

public class ForwardChatRecordMsgViewHolderText extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {

    public ForwardChatRecordMsgViewHolderText(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity data, int position, boolean isScrolling) {
        View ll_date = holder.getView(R.id.ll_date);
        TextView tv_date = holder.getView(R.id.tv_date);
        TextView tv_name_and_time = holder.getView(R.id.tv_name_and_time);
        TextView tv_message_text = holder.getView(R.id.tv_message_text);
        View view_bottom_line = holder.getView(R.id.view_bottom_line);
        // The header shows on row 0 and wherever the formatted date differs from the previous
        // entry, so consecutive same-day messages share one header.
        if (position != 0){
            ForwardChatRecordEntity lastData = (ForwardChatRecordEntity) getAdapter().getData().get(position - 1);
            String currentDate = millis2String(data.getMsgTimestamp(),"yyyy-MM-dd");
            String lastDate = millis2String(lastData.getMsgTimestamp(),"yyyy-MM-dd");
            if (currentDate.equals(lastDate)){
                ll_date.setVisibility(View.GONE);
            }else {
                ll_date.setVisibility(View.VISIBLE);
                tv_date.setText(currentDate);
            }

        }else {
            ll_date.setVisibility(View.VISIBLE);
            tv_date.setText(millis2String(data.getMsgTimestamp(),"yyyy-MM-dd"));
        }

        // The divider shows only between same-day neighbours; the last row is handled separately
        // so that the get(position + 1) lookup never runs past the end.
        if (position != getAdapter().getData().size() -1){
            ForwardChatRecordEntity nextData = (ForwardChatRecordEntity) getAdapter().getData().get(position + 1);
            String currentDate = millis2String(data.getMsgTimestamp(),"yyyy-MM-dd");
            String nextDate = millis2String(nextData.getMsgTimestamp(),"yyyy-MM-dd");
            if (currentDate.equals(nextDate)){
                view_bottom_line.setVisibility(View.VISIBLE);
            }else {
                view_bottom_line.setVisibility(View.GONE);
            }
        }else {
            view_bottom_line.setVisibility(View.GONE);
        }
        // Six spaces separate the nickname from the HH:mm:ss time.
        tv_name_and_time.setText(data.getFromNick()+"      "+millis2String(data.getMsgTimestamp(),"HH:mm:ss"));
        // MoonUtil sets the body on tv_message_text itself, with emoji shown as image spans
        // aligned to the bottom of the text; it uses the application context from NimUIKit rather
        // than the row's context.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), tv_message_text, data.getBody(), ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * Single formatter used for the date comparison and the displayed time.
     */
    private String millis2String(long milliseconds,String dateFormat) {
        return DateTimeUtil.ConvertLongToDateTime(milliseconds, dateFormat);
    }
}
