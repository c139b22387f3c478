/*
 * Binds each chosen contact in the horizontal strip with an avatar chosen from its organization
 * type and its nickname, and registers the delete icon for child clicks.
 */
package com.dorvorix.app.im.session.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.dorvorix.app.im.BTR_IM_UI;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.webservice.response.ForwardChoosePersonEntity;

import java.util.List;

public class ForwardChoosePersonHorizontalAdapter extends BaseQuickAdapter<ForwardChoosePersonEntity, BaseViewHolder> {
    public ForwardChoosePersonHorizontalAdapter(RecyclerView recyclerView, int layoutResId, List<ForwardChoosePersonEntity> data) {
        super(recyclerView, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ForwardChoosePersonEntity entity, int position, boolean isScrolling) {
        HeadImageView avatar = (HeadImageView) helper.getView(R.id.iv_avatar);
        avatar.setImageResource(BTR_IM_UI.getAvatarId(Integer.valueOf(entity.getOtherOrganizationType())));
        helper.setText(R.id.tv_name, entity.getOtherNickname());
        // Only iv_delete is registered, so taps on it are reported through the adapter's
        // item-child click listener.
        helper.addOnClickListener(R.id.iv_delete);
    }
}
