/*
 * Rating dialog with two questions, problem solving and attitude, each answered by picking one of
 * two options, plus a submit button. Chainable setters store their value and apply it only once
 * the views exist, so they can be called before show. initUI, run from onCreate after the layout
 * is inflated, looks up the views and replays the stored values. Tapping an option updates the
 * answer, the selected pair and whether submit is enabled. Submit or close reports to the confirm
 * listener and dismisses.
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

public class EvaluateDialog extends BaseDialog implements View.OnClickListener {
    TextView btnProblemSolving_0;
    TextView btnProblemSolving_1;
    TextView btnAttitude_0;
    TextView btnAttitude_1;
    TextView tvTitle;
    TextView tvTips;
    Button btnPositive;
    LinearLayout llBtn;
    View close;
    private String mTips = "评价";
    private String mContent;
    private String mTitle;
    private String mPositiveText = "提交";
    private Integer positiveTextColor;
    private Integer negativeTextColor;
    /**
     * mPositiveListner is the listener that onClick calls, for both submit and close.
     */
    EvaluateDialog.ConfirmListner mPositiveListner;
    EvaluateDialog.ConfirmListner mNegativeListner;

    public EvaluateDialog(@NonNull Context context) {
        super(context);
    }

    public EvaluateDialog setConfirmListner(EvaluateDialog.ConfirmListner listner){
        this.mPositiveListner = listner;
        return this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluate);
        initUI();
    }

    /**
     * Must run after setContentView. Views and listeners are bound before the setters are
     * replayed, because the setters skip view work while views are null. A null text color keeps
     * the layout's color.
     */
    public void initUI(){
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnPositive = (Button) findViewById(R.id.btn_positive);
        llBtn = (LinearLayout) findViewById(R.id.ll_btn);
        close = findViewById(R.id.iv_close);
        btnProblemSolving_1 = (TextView) findViewById(R.id.btn_problemSolving_1);
        btnProblemSolving_0 = (TextView) findViewById(R.id.btn_problemSolving_0);
        btnAttitude_0 = (TextView) findViewById(R.id.btn_attitude_0);
        btnAttitude_1 = (TextView) findViewById(R.id.btn_attitude_1);
        close.setOnClickListener(this);
        btnProblemSolving_1.setOnClickListener(this);
        btnProblemSolving_0.setOnClickListener(this);
        btnAttitude_0.setOnClickListener(this);
        btnAttitude_1.setOnClickListener(this);
        btnPositive.setOnClickListener(this);
        setTips(mTips);
        setTitle(mTitle);
        setPositiveText(mPositiveText);
        setPositiveTextColor(positiveTextColor);
        // On first show both answers are "", which matches no case, so no option is selected and
        // canSubmit disables submit.
        setProblemSolving(problemSolving);
        setAttitude(attitude);
    }

    /**
     * Values other than "0" or "1" leave the selection unchanged but still recompute submit state.
     * It dereferences btnPositive through canSubmit, so it may only run after initUI.
     */
    private void setProblemSolving(String value){
        switch (value){
            case "0":
                btnProblemSolving_1.setSelected(false);
                btnProblemSolving_0.setSelected(true);
                break;
            case "1":
                btnProblemSolving_1.setSelected(true);
                btnProblemSolving_0.setSelected(false);
                break;
        }
        canSubmit();
    }
    private void setAttitude(String value){
        switch (value){
            case "0":
                btnAttitude_1.setSelected(false);
                btnAttitude_0.setSelected(true);
                break;
            case "1":
                btnAttitude_1.setSelected(true);
                btnAttitude_0.setSelected(false);
                break;
        }
        canSubmit();
    }
    public EvaluateDialog setTips(String tips){
        this.mTips = tips;
        if(tvTips != null){
            // Null or empty tips hide the view instead of showing blank text.
            if(!TextUtils.isEmpty(tips)){
                tvTips.setText(tips);
            }else{
                tvTips.setVisibility(View.GONE);
            }
        }
        return this;
    }

    private void canSubmit(){
        // Enabled only when both answers are non-empty. For example, problemSolving "1" with
        // attitude "" keeps submit disabled.
        btnPositive.setEnabled(!TextUtils.isEmpty(problemSolving)&&!TextUtils.isEmpty(attitude));
    }

    public EvaluateDialog setTitle(String title){
        this.mTitle = title;
        if(tvTitle != null){
            if(!TextUtils.isEmpty(title)){
                tvTitle.setText(title);
            }else{
                tvTitle.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public EvaluateDialog setPositiveText(String positiveText){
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

    public EvaluateDialog setPositiveTextColor(@ColorInt Integer color){
        this.positiveTextColor = color;
        if(btnPositive != null && positiveTextColor != null)
            btnPositive.setTextColor(color);
        return this;
    }

    /**
     * Current answers, "" until an option is tapped; each is taken from the tapped option's hint.
     */
    String problemSolving = "";
    String attitude = "";
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.btn_positive ) {
            if(mPositiveListner != null){
                // Because submit stays disabled until both answers are set, both values are
                // non-empty here.
                mPositiveListner.onConfirm(problemSolving, attitude);
            }
            dismiss();
            return;
        }
        if(viewId == R.id.iv_close) {
            if(mPositiveListner != null){
                // Close reports two nulls, so the listener can tell dismissal apart from a
                // submitted rating.
                mPositiveListner.onConfirm(null,null);
            }
            dismiss();
            return;
        }
        // The option's value is carried in its hint
        if(viewId == R.id.btn_problemSolving_1 || viewId == R.id.btn_problemSolving_0) {
            // Each option view needs a hint, which is expected to be "0" or "1" so that it matches
            // the selection cases.
            problemSolving = ((TextView)v).getHint().toString();
            setProblemSolving(problemSolving);
            return;
        }
        if(viewId == R.id.btn_attitude_0 || viewId == R.id.btn_attitude_1) {
            attitude = ((TextView)v).getHint().toString();
            setAttitude(attitude);
            return;
        }
    }
    
    /**
     * Receives both answers on submit, or null for both on close.
     */
    public interface ConfirmListner{void onConfirm(String ProblemSolving,String Attitude);}
}
