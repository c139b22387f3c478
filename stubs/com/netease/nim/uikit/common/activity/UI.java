// Replacement for the NetEase IM UI kit (not served by a registry): base activity with a toolbar.
package com.netease.nim.uikit.common.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class UI extends AppCompatActivity {
    private Toolbar toolbar;

    /** Makes the toolbar with that id the action bar, with the options' title and navigation. */
    public void setToolBar(int toolBarId, ToolBarOptions options) {
        toolbar = findViewById(toolBarId);
        if (toolbar == null) return;
        setSupportActionBar(toolbar);
        if (!TextUtils.isEmpty(options.titleString)) {
            super.setTitle(options.titleString);
        } else if (options.titleId != 0) {
            super.setTitle(getString(options.titleId));
        }
        if (options.isNeedNavigate && options.navigateId != 0) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setNavigationOnClickListener(v -> onNavigateUpClicked());
        }
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    public void onNavigateUpClicked() {
        onBackPressed();
    }

    public <T extends View> T findView(int resId) {
        return findViewById(resId);
    }
}
