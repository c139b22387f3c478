/*
 * Binds each selectable contact row with an avatar chosen from the entry's organization type, the
 * entry's nickname, and a checkbox icon that follows the entry's check flag.
 */
package com.dorvorix.app.im.session.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.dorvorix.app.im.BTR_IM_UI;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.webservice.response.ForwardChoosePersonEntity;

import java.util.List;

public class ForwardChoosePersonAdapter extends BaseQuickAdapter<ForwardChoosePersonEntity, BaseViewHolder> {
    public ForwardChoosePersonAdapter(RecyclerView recyclerView, int layoutResId, List<ForwardChoosePersonEntity> data) {
        super(recyclerView, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ForwardChoosePersonEntity entity, int position, boolean isScrolling) {
        HeadImageView avatar = (HeadImageView) helper.getView(R.id.iv_avatar);
        avatar.setImageResource(BTR_IM_UI.getAvatarId(Integer.valueOf(entity.getOtherOrganizationType())));
        helper.setText(R.id.tv_name, entity.getOtherNickname());

        ImageView check = (ImageView) helper.getView(R.id.iv_check);
        // Both branches set an icon because rows are recycled; without the else branch, a reused
        // row would keep the previous entry's checked image.
        if (entity.isCheck()) {
            check.setImageResource(R.drawable.nim_contact_checkbox_checked_green);
        } else {
            check.setImageResource(R.drawable.nim_contact_checkbox_unchecked);
        }
    }
}
