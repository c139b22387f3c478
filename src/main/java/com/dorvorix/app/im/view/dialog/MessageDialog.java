/*
 * Confirm-style message dialog with a tips line, title, content and positive/negative buttons.
 * Chainable setters store each value and apply it at once if the views already exist. initUI, run
 * from onCreate after the layout is inflated, looks up the views and replays every stored value,
 * so setters work before or after show. Either button calls its optional listener and then
 * dismisses.
 */
package com.dorvorix.app.im.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.dorvorix.app.im.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
    TextView tvTitle;
    TextView tvContent;
    TextView tvTips;
    Button btnPositive;
    Button btnNegative;
    LinearLayout llBtn;
    /**
     * Defaults apply unless a setter replaces them; an empty tips or button text hides that view.
     */
    private String mTips = "提示";
    private String mContent;
    private String mTitle;
    private String mPositiveText = "确定";
    private String mNegativeText = "取消";
    private Integer positiveTextColor;
    private Integer negativeTextColor;
    /**
     * Both listeners are optional; a null listener means the button only dismisses.
     */
    View.OnClickListener mPositiveListner;
    View.OnClickListener mNegativeListner;

    public MessageDialog(@NonNull Context context) {
        super(context);
    }

    public MessageDialog setPositiveListner(View.OnClickListener listner){
        this.mPositiveListner = listner;
        return this;
    }

    public MessageDialog setNegativeListner(View.OnClickListener listner){
        this.mNegativeListner = listner;
        return this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        initUI();
    }

    /**
     * Both buttons are looked up before the setters are replayed, because setNegativeText with
     * empty text also changes btnPositive.
     */
    public void initUI(){
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnNegative = (Button) findViewById(R.id.btn_negative);
        btnPositive = (Button) findViewById(R.id.btn_positive);
        llBtn = (LinearLayout) findViewById(R.id.ll_btn);
        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);
        setTips(mTips);
        setTitle(mTitle);
        setContent(mContent);
        setPositiveText(mPositiveText);
        setNegativeText(mNegativeText);
        setPositiveTextColor(positiveTextColor);
        setNegativeTextColor(negativeTextColor);
    }

    /**
     * Visibility is set both ways, so a later non-empty value shows a previously hidden tips view
     * again.
     */
    public MessageDialog setTips(String tips){
        this.mTips = tips;
        if(tvTips != null){
            if(!TextUtils.isEmpty(tips)){
                tvTips.setText(tips);
                tvTips.setVisibility(View.VISIBLE);
            }else{
                tvTips.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public MessageDialog setTitle(String title){
        this.mTitle = title;
        if(tvTitle != null){
            if(!TextUtils.isEmpty(title)){
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }else{
                tvTitle.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Content has no hide path; null or empty just shows no text.
     */
    public MessageDialog setContent(String content){
        this.mContent = content;
        if(tvContent != null)
            tvContent.setText(content);
        return this;
    }

    public MessageDialog setPositiveText(String positiveText){
        this.mPositiveText = positiveText;
        if(btnPositive != null){
            if(!TextUtils.isEmpty(positiveText)){
                btnPositive.setText(positiveText);
                btnPositive.setVisibility(View.VISIBLE);
            }else {
                btnPositive.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public MessageDialog setNegativeText(String negativeText){
        this.mNegativeText = negativeText;
        if(btnNegative != null){
            if(!TextUtils.isEmpty(negativeText)){
                btnNegative.setText(negativeText);
                btnNegative.setVisibility(View.VISIBLE);
            }else {
                btnNegative.setVisibility(View.GONE);
                // With the negative button gone, the positive button is the only one left and
                // switches to the red background drawable.
                btnPositive.setBackgroundResource(R.drawable.btr_dialog_btn_bg_red);
            }
        }
        return this;
    }

    public MessageDialog setPositiveTextColor(@ColorInt Integer color){
        this.positiveTextColor = color;
        // A null color is stored too, so initUI leaves the layout's color in place.
        if(btnPositive != null && positiveTextColor != null)
            btnPositive.setTextColor(color);
        return this;
    }

    public MessageDialog setNegativeTextColor(@ColorInt Integer color){
        this.negativeTextColor = color;
        if(btnNegative != null && negativeTextColor != null)
            btnNegative.setTextColor(color);
        return this;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_negative) {
            if(mNegativeListner != null){
                // The listener runs before dismiss, while the dialog is still showing, and gets
                // the clicked button.
                mNegativeListner.onClick(v);
            }
            dismiss();
            return;
        }
        if(v.getId() == R.id.btn_positive ) {
            if(mPositiveListner != null){
                mPositiveListner.onClick(v);
            }
            dismiss();
        }
    }
}
