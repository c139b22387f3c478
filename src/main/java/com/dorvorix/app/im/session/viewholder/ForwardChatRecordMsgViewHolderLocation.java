/*
 * Binds a location entry of a forwarded chat record list. It uses the same neighbour-based rules
 * as the other record holders: a day header when the date differs from the previous entry, and a
 * divider when the next entry shares the date. It then shows the sender, the time of day and a
 * fixed location label.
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

public class ForwardChatRecordMsgViewHolderLocation extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {

    public ForwardChatRecordMsgViewHolderLocation(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity data, int position, boolean isScrolling) {
        View ll_date = holder.getView(R.id.ll_date);
        TextView tv_date = holder.getView(R.id.tv_date);
        TextView tv_name_and_time = holder.getView(R.id.tv_name_and_time);
        TextView tv_message_text = holder.getView(R.id.tv_message_text);
        View view_bottom_line = holder.getView(R.id.view_bottom_line);
        // The first row always shows its date; later rows show it only when the previous entry's
        // yyyy-MM-dd differs, so a run of same-day entries gets a single header.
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
        // The divider appears only between two same-day entries; the last row skips the lookup so
        // that position + 1 stays in range.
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
        // Nickname and HH:mm:ss time separated by six spaces, the same layout as the other record
        // holders.
        tv_name_and_time.setText(data.getFromNick()+"      "+millis2String(data.getMsgTimestamp(),"HH:mm:ss"));
        // Only the fixed "[定位]" location label is shown; no coordinates or address are read from
        // the entry.
        tv_message_text.setText("[定位]");
    }

    /**
     * Shared formatter for both the date comparison and the displayed time.
     */
    private String millis2String(long milliseconds,String dateFormat) {
        return DateTimeUtil.ConvertLongToDateTime(milliseconds, dateFormat);
    }
}
