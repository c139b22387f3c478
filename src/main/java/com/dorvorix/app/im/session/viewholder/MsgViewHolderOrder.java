/*
 * Shows an order card with up to six rows: orderNo, partsName, partsCode, publishTime, carType and
 * vinCode. inflateContentView finds each row container and the text view inside it. It also makes
 * the order number underlined and copyable on tap. bindContentView then shows each row only when
 * its OrderInfo field has text. The left and right backgrounds are both transparent.
 */
package com.dorvorix.app.im.session.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ClipboardUtil;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.extension.OrderAttachment;

/**
 * desc   : 订单
 */
public class MsgViewHolderOrder extends MsgViewHolderBase {

    /**
     * Each field is a pair: the row container, whose visibility is toggled, and the text view
     * inside it that holds the value.
     */
    protected View orderNoView;
    protected TextView orderNoTextView;

    protected View partsNameView;
    protected TextView partsNameTextView;

    protected View partsCodeView;
    protected TextView partsCodeTextView;

    protected View publishTimeView;
    protected TextView publishTimeTextView;

    protected View carTypeView;
    protected TextView carTypeTextView;

    protected View vinCodeView;
    protected TextView vinCodeTextView;

    public MsgViewHolderOrder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.btr_nim_message_item_order;
    }

    @Override
    protected void inflateContentView() {
        orderNoView = view.findViewById(R.id.ll_orderNo);
        // Each text view is looked up inside its own row container rather than the whole item
        // view.
        orderNoTextView = (TextView) orderNoView.findViewById(R.id.tv_orderNo);
        // setFlags sets this paint's flags to exactly the underline flag.
        orderNoTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        orderNoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set only once, but it copies the currently displayed number,
                // trimmed, so it always follows the latest bind.
                ClipboardUtil.clipboardCopyText(view.getContext(), orderNoTextView.getText().toString().trim());
                Toast.makeText(view.getContext(), "复制单号成功", Toast.LENGTH_LONG).show();
            }
        });

        partsNameView = view.findViewById(R.id.ll_partsName);
        partsNameTextView = (TextView) partsNameView.findViewById(R.id.tv_partsName);

        partsCodeView = view.findViewById(R.id.ll_partsCode);
        partsCodeTextView = (TextView) partsCodeView.findViewById(R.id.tv_partsCode);

        publishTimeView = view.findViewById(R.id.ll_publishTime);
        publishTimeTextView = (TextView) publishTimeView.findViewById(R.id.tv_publishTime);

        vinCodeView = view.findViewById(R.id.ll_vinCode);
        vinCodeTextView = (TextView) vinCodeView.findViewById(R.id.tv_vinCode);

        carTypeView = view.findViewById(R.id.ll_carType);
        carTypeTextView = (TextView) carTypeView.findViewById(R.id.tv_carType);
    }

    @Override
    protected void bindContentView() {

        OrderAttachment attachment = (OrderAttachment)message.getAttachment();
        // When the attachment or its order info is null, nothing changes. Every row keeps the
        // visibility and text from the previous bind.
        if(attachment != null && attachment.getOrderInfo() != null) {
            // Each field follows the same rule: TextUtils.isEmpty treats null and "" alike and
            // hides the row, and otherwise the row is shown and filled. For example, an order with
            // only orderNo and vinCode set shows two rows and hides the other four.
            if(TextUtils.isEmpty(attachment.getOrderInfo().orderNo)) {
                orderNoView.setVisibility(View.GONE);
            }else {
                orderNoView.setVisibility(View.VISIBLE);
                orderNoTextView.setText(attachment.getOrderInfo().orderNo);
            }

            if(TextUtils.isEmpty(attachment.getOrderInfo().partsName)) {
                partsNameView.setVisibility(View.GONE);
            }else {
                partsNameView.setVisibility(View.VISIBLE);
                partsNameTextView.setText(attachment.getOrderInfo().partsName);
            }

            if(TextUtils.isEmpty(attachment.getOrderInfo().partsCode)) {
                partsCodeView.setVisibility(View.GONE);
            }else {
                partsCodeView.setVisibility(View.VISIBLE);
                partsCodeTextView.setText(attachment.getOrderInfo().partsCode);
            }

            if(TextUtils.isEmpty(attachment.getOrderInfo().publishTime)) {
                publishTimeView.setVisibility(View.GONE);
            }else {
                publishTimeView.setVisibility(View.VISIBLE);
                publishTimeTextView.setText(attachment.getOrderInfo().publishTime);
            }

            if(TextUtils.isEmpty(attachment.getOrderInfo().carType)) {
                carTypeView.setVisibility(View.GONE);
            }else {
                carTypeView.setVisibility(View.VISIBLE);
                carTypeTextView.setText(attachment.getOrderInfo().carType);
            }

            if(TextUtils.isEmpty(attachment.getOrderInfo().vinCode)) {
                vinCodeView.setVisibility(View.GONE);
            }else {
                vinCodeView.setVisibility(View.VISIBLE);
                vinCodeTextView.setText(attachment.getOrderInfo().vinCode);
            }
        }
    }

    @Override
    protected int leftBackground() {
        // Both sides return the same transparent color, so sent and received order cards look
        // alike.
        return com.dorvorix.app.im.R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return com.dorvorix.app.im.R.color.transparent;
    }
}
