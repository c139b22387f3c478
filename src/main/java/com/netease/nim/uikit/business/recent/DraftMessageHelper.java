package com.netease.nim.uikit.business.recent;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DraftMessageHelper {

    /**
     * 为草稿添加头部标识
     */
    public static String getString(String text) {
        return "[草稿] "+text;
    }


    /**
     * 将开头的[草稿]标识文字设为红色
     */
    public static void replaceDraftForeground(String itemDes, SpannableString s){
        // The indices come from itemDes but the span is set on s, so s must begin with the same
        // text.
        if (TextUtils.isEmpty(itemDes) || TextUtils.isEmpty(s)){
            return;
        }
        String regex = "(\\[草稿\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(itemDes);
        while (m.find()) {
            int start=m.start();
            // Only a tag at index 0 is coloured; a later "[草稿]" inside the message stays plain.
            if (start!=0){//[草稿]只能显示在第一位
                continue;
            }
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(Color.RED), start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
}
