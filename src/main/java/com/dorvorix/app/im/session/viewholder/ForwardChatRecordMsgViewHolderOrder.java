/*
 * Binds an order card entry of a forwarded chat record list. After the same day header and divider
 * logic as the other record holders, convert parses the entry's attach JSON and takes its
 * "content" object as an OrderInfo. It fills one labelled row per order field and hides any row
 * whose value is empty. The order number is underlined and copies itself to the clipboard on tap.
 * The view fields are looked up again on every convert call and hold the views of the row
 * currently being bound.
 */
package com.dorvorix.app.im.session.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.ClipboardUtil;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.utils.DateTimeUtil;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;

public class ForwardChatRecordMsgViewHolderOrder extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ForwardChatRecordEntity> {
    private static final String AttachModel = "{\"type\":\"order\",\"content\":{\"orderNo\":\"R5087217\",\"orderId\":12120943," +
            "\"orderType\":4,\"publishTime\":\"2020-08-24 10:53:34\",\"carType\":\"宝马 5系\",\"partsCode\":\"51117111740\"," +
            "\"vinCode\":\"SA98642\",\"partsName\":\"前保险杠皮\",\"status\":\"已报价\"}}";

    /**
     * Each field pair is a row container, hidden when its value is empty, and the TextView inside
     * it that shows the value.
     */
    protected View orderNoView;
    protected TextView orderNoTextView;

    protected View partsNameView;
    protected TextView partsNameTextView;

    protected View partsCodeView;
    protected TextView partsCodeTextView;

    protected View publishTimeView;
    protected TextView publishTimeTextView;

    protected View vinCodeView;
    protected TextView vinCodeTextView;

    protected View carTypeView;
    protected TextView carTypeTextView;


    /**
     * Target of fastjson's mapping of the "content" object; JSON keys are matched to these public
     * field names, and a key that is absent leaves its field null.
     */
    public static class OrderInfo {
        /**
         * orderNo : R5087217
         * orderId : 12120943
         * orderType : 4
         * publishTime : 2020-08-24 10:53:34
         * carType : 宝马 5系
         * partsCode : 51117111740
         * vinCode : SA98642
         * partsName : 前保险杠皮
         * status : 已报价
         */

        public String orderNo;
        public String partsName;
        public String publishTime;
        public String carType;
        public String partsCode;
        public String vinCode;
        public String status;
        public String supplier;
    }

    public ForwardChatRecordMsgViewHolderOrder(BaseQuickAdapter adapter) {
        super(adapter);
    }
    @Override
    public void convert(BaseViewHolder holder, ForwardChatRecordEntity data, int position, boolean isScrolling) {
        View ll_date = holder.getView(R.id.ll_date);
        TextView tv_date = holder.getView(R.id.tv_date);
        TextView tv_name_and_time = holder.getView(R.id.tv_name_and_time);
        View view_bottom_line = holder.getView(R.id.view_bottom_line);
        // Day header: shown on the first row and wherever the date differs from the previous
        // entry, so with entries on days A, A, B it appears at rows 0 and 2 only.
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
        // Divider: shown only when the next entry has the same date, and the last row skips the
        // check, which keeps position + 1 inside the list. For days A, A, B the divider shows at
        // row 0 only.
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
        // Nickname and HH:mm:ss time separated by six spaces, matching the other record holders.
        tv_name_and_time.setText(data.getFromNick()+"      "+millis2String(data.getMsgTimestamp(),"HH:mm:ss"));

        orderNoView = holder.getView(R.id.ll_orderNo);
        orderNoTextView = holder.getView(R.id.tv_orderNo);
        // Underlines the order number to mark it as tappable.
        orderNoTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // On tap, the displayed number is trimmed and copied to the clipboard, and a long toast
        // confirms the copy.
        orderNoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtil.clipboardCopyText(v.getContext(), orderNoTextView.getText().toString().trim());
                Toast.makeText(v.getContext(), "复制单号成功", Toast.LENGTH_LONG).show();
            }
        });

        partsNameView = holder.getView(R.id.ll_partsName);
        partsNameTextView = holder.getView(R.id.tv_partsName);

        partsCodeView = holder.getView(R.id.ll_partsCode);
        partsCodeTextView = holder.getView(R.id.tv_partsCode);

        publishTimeView = holder.getView(R.id.ll_publishTime);
        publishTimeTextView = holder.getView(R.id.tv_publishTime);

        vinCodeView = holder.getView(R.id.ll_vinCode);
        vinCodeTextView = holder.getView(R.id.tv_vinCode);

        carTypeView = holder.getView(R.id.ll_carType);
        carTypeTextView = holder.getView(R.id.tv_carType);

        // getObject maps only the "content" object; when it yields null, none of the rows below
        // are updated and they keep their earlier state.
        OrderInfo orderInfo = JSON.parseObject(data.getAttach()).getObject("content", OrderInfo.class);
        if (orderInfo != null) {
            Log.e("Tag","orderInfo.orderNo="+orderInfo.orderNo);
            // All six checks follow one rule: TextUtils.isEmpty treats null and "" alike, so a
            // missing or blank value hides the whole row rather than showing an empty label.
            if (TextUtils.isEmpty(orderInfo.orderNo)) {
                orderNoView.setVisibility(View.GONE);
            } else {
                orderNoView.setVisibility(View.VISIBLE);
                orderNoTextView.setText(orderInfo.orderNo);
            }

            if (TextUtils.isEmpty(orderInfo.partsName)) {
                partsNameView.setVisibility(View.GONE);
            } else {
                partsNameView.setVisibility(View.VISIBLE);
                partsNameTextView.setText(orderInfo.partsName);
            }

            if (TextUtils.isEmpty(orderInfo.partsCode)) {
                partsCodeView.setVisibility(View.GONE);
            } else {
                partsCodeView.setVisibility(View.VISIBLE);
                partsCodeTextView.setText(orderInfo.partsCode);
            }

            // publishTime is shown exactly as the string in the JSON; it is not reformatted
            // through millis2String.
            if (TextUtils.isEmpty(orderInfo.publishTime)) {
                publishTimeView.setVisibility(View.GONE);
            } else {
                publishTimeView.setVisibility(View.VISIBLE);
                publishTimeTextView.setText(orderInfo.publishTime);
            }

            if (TextUtils.isEmpty(orderInfo.carType)) {
                carTypeView.setVisibility(View.GONE);
            } else {
                carTypeView.setVisibility(View.VISIBLE);
                carTypeTextView.setText(orderInfo.carType);
            }

            if (TextUtils.isEmpty(orderInfo.vinCode)) {
                vinCodeView.setVisibility(View.GONE);
            } else {
                vinCodeView.setVisibility(View.VISIBLE);
                vinCodeTextView.setText(orderInfo.vinCode);
            }


        }
    }
    /**
     * Formats the entry timestamp for both the day comparison and the displayed time.
     */
    private String millis2String(long milliseconds,String dateFormat) {
        return DateTimeUtil.ConvertLongToDateTime(milliseconds, dateFormat);
    }
}
