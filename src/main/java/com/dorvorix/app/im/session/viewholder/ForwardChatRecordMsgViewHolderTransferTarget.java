/*
 * Binds one row of a forwarded chat record that describes a transfer between groups. It compares
 * the row's calendar day with its neighbours in the adapter's data list to decide whether to show
 * a day header and a bottom divider. It then parses the row's JSON attach string to decide whether
 * to show a card that links to the original conversation. The card's tag carries the origin
 * session id from bind to click. On click, that id becomes a query parameter of an H5 page opened
 * in WebViewActivity.
 */
package com.dorvorix.app.im.session.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.activity.WebViewActivity;
import com.dorvorix.app.im.session.extension.TipAttachment;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

public class ForwardChatRecordMsgViewHolderTransferTarget extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {
    public ForwardChatRecordMsgViewHolderTransferTarget(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity data, int position, boolean isScrolling) {
        View llDate = holder.getView(R.id.ll_date);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvNameAndTime = holder.getView(R.id.tv_name_and_time);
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
        LinearLayout llMessageList = holder.getView(R.id.ll_message_list);
        TextView tvMessageContent = holder.getView(R.id.tv_message_content);
        // fastjson's getIntValue yields 0 for a missing key, so an absent group id falls into the
        // hidden branch below.
        JSONObject jsonObject = JSON.parseObject(data.getAttach());
        int originSessionId = jsonObject.getIntValue("originSessionId");
        int targetGroupId = jsonObject.getIntValue("targetGroupId");
        int originGroupId = jsonObject.getIntValue("originGroupId");
        TipAttachment.Info fromInfo = jsonObject.getObject("fromInfo", TipAttachment.Info.class);
        TipAttachment.Info originInfo = jsonObject.getObject("originInfo", TipAttachment.Info.class);
        // The card is shown only when both group ids are positive and differ; equal or missing ids
        // count as a plain forward.
        if (targetGroupId <= 0 || originGroupId <= 0 || targetGroupId == originGroupId) {
            //普通转发，不显示会话记录
            llMessageList.setVisibility(View.GONE);
        } else {
            llMessageList.setVisibility(View.VISIBLE);
            // Stored as the view's tag so the click handler reads back the session id of the row
            // it is attached to.
            llMessageList.setTag(originSessionId);
            StringBuffer sb = new StringBuffer();
            if (fromInfo != null) {
                sb.append("[");
                sb.append(fromInfo.organizationName);
                sb.append("]");
                sb.append(fromInfo.nickName);
            }
            // The label reads sender side, the joining character, origin side, then the closing
            // phrase. Either side is left out when its info object is absent, while the joining
            // text stays.
            sb.append("与");
            if (originInfo != null) {
                sb.append("[");
                // Only organization type 2 shows the origin's organization name; every other type
                // shows the fixed merchant label.
                if (originInfo.organizationType == 2) {
                    sb.append(originInfo.organizationName);
                } else {
                    sb.append("商家");
                }
                sb.append("]");
                sb.append(originInfo.nickName);
            }
            sb.append("的会话记录");
            tvMessageContent.setText(sb.toString());
        }
        // The listener is set even when the card is hidden. The URL joins the current account,
        // token, channel and the tag's session id.
        llMessageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.startWebViewActivityWithURL(holder.getContext(), BTR_IM.HOST + "/h5/#/conversation?accId=" + Preferences.getUserAccount() + "&accToken=" + Preferences.getUserToken() + "&req_channel=" + BTR_IM.CHANNEL + "&sessionId=" + view.getTag());
            }
        });
    }

    private String millis2String(long millis, String format) {
        return DateTimeUtil.ConvertLongToDateTime(millis, format);
    }
}
