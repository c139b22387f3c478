package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomMsgPopupWindow extends PopupWindow {
    private List<String> itemList = new ArrayList<>();
    private List<OnMsgPopClickListener> itemListenerList = new ArrayList<>();
    private LinearLayout mLl_container;
    private Context mContext;
    private OnMsgPopClickListener mOnMsgPopClickListener;

    public CustomMsgPopupWindow(Context context) {
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        initView();
        initEvent();
    }

    private void initView() {
        View inflate = View.inflate(mContext, R.layout.view_msg_pop, null);
        inflate.measure(0, 0);
        mLl_container = (LinearLayout) inflate.findViewById(R.id.ll_container);
        setContentView(inflate);
    }

    private void initEvent() {

    }

    public void addItem(String title,OnMsgPopClickListener listener){
        itemList.add(title);
        itemListenerList.add(listener);
        notifyDataChange();
    }

    /**
     * Every row is rebuilt on each addItem, so the rows always follow list order.
     */
    private void notifyDataChange() {
        mLl_container.removeAllViews();
        for (int i = 0; i < itemList.size(); i++) {
            final View child = View.inflate(mContext, R.layout.item_msg_list_pop, null);
            TextView tv_title = (TextView) child.findViewById(R.id.tv_msg_pop_title);
            tv_title.setText(itemList.get(i));
            // The tag is the row index into itemList and itemListenerList, which addItem keeps
            // parallel; changing one list alone would route clicks to the wrong listener.
            child.setTag(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnMsgPopClickListener onMsgPopClickListener = itemListenerList.get((Integer) child.getTag());
                    // A null listener is allowed, and the row still dismisses the popup.
                    if (onMsgPopClickListener != null) {
                        onMsgPopClickListener.onMsgPopClick();
                    }
                    dismiss();
                }
            });
            mLl_container.addView(child);
        }
    }

    public void showPopupWindow(View anchor,int gravity,int x,int y){
        if (itemList.size()<=0){
            return;
        }
        // Measuring with unspecified size gives the wrap-content width needed for the centring
        // below.
        getContentView().measure(0,0);
        int[] location=new int[2];
        anchor.getLocationOnScreen(location);
        // The popup is centred over the anchor. An anchor at x=100 with width 300 and a popup of
        // 200 give dx=100 and xoff=150.
        int dx=anchor.getWidth()-getContentView().getMeasuredWidth();
        int xoff=location[0]+dx/2;
        // The popup is placed 40dp above the anchor's top edge.
        int yoff=location[1]-DensityUtil.dip2px(mContext,40);
        showAtLocation(anchor,gravity,xoff,yoff);
    }

    public void setOnTextChangeListener(OnMsgPopClickListener listener) {
        mOnMsgPopClickListener = listener;
    }

    public interface OnMsgPopClickListener {
        void onMsgPopClick();
    }
}
