/*
 * Hosts the album picker screen and doubles as its AlbumHost. On lazy init it loads AlbumFragment
 * into the mContainer view once PermissionHelper's permissions are held, requesting them first if
 * needed. If any permission was denied forever, it opens the app's settings page and stays open.
 * If they were only denied, it closes itself. getMediaCollection hands out whatever
 * setFunctionBean stored last, or null before that. Back presses reach child fragments first, and
 * this panel pops itself only when none consumes them.
 */
package com.example.qiwan.sdk.album.ui;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.example.qi.wan.game.xy_365_base.GPlayBaseFragment;
import com.example.qiwan.sdk.R;

import app.permission.PermissionHelper;

import media.album.MediaCollection;

import picker.AlbumHost;

public class AlbumPanel extends GPlayBaseFragment implements AlbumHost {
    public static AlbumPanel newInstance() {
        Bundle args = new Bundle();
        AlbumPanel fragment = new AlbumPanel();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read through getMediaCollection; null until setFunctionBean is called.
     */
    private MediaCollection functionBean;
    @Override
    public int getLayoutId() {
        return R.layout.album_panel_layout; // 布局ID
    }

    @Override
    public void finish() {
        // Closing the host pops this panel.
        super.pop();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        PermissionHelper permissionHelper = PermissionHelper.instance;
        // Already granted, so the album opens without any prompt.
        if (permissionHelper.hasPermissions(_mActivity)){
            loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());
        }else{
            PermissionUtils.permissionGroup(permissionHelper.getRequiredPermissions())
                    .callback((isAllGranted, granted, deniedForever, denied) -> {
                        if (isAllGranted) {
                            loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());
                        } else {
                            // The system will not prompt for these again, so the settings page is
                            // the only route; this panel stays open.
                            if (deniedForever.size() > 0) {
                                AppUtils.launchAppDetailsSettings();
                            } else {
                                onBackPressedSupport();
                            }
                        }
                    }).request();
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Children such as the loaded AlbumFragment get the back press first.
        boolean consume = super.onBackPressedSupport();
        if (!consume){
            pop();
        }
        // Always true, so the press counts as handled even when this panel popped itself.
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public MediaCollection getMediaCollection() {
        return this.functionBean;
    }

    public void setFunctionBean(MediaCollection functionBean) {
        this.functionBean = functionBean;
    }
}
