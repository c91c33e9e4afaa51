// Stand-in for XPopup (com.lxj.xpopup.core.CenterPopupView), which is not served: a popup whose
// content sits in the middle of the window, at most 80% of the screen width unless told otherwise.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getMaxWidth() {
        int maxWidth = super.getMaxWidth();
        return maxWidth > 0 ? maxWidth : (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    @Override
    int getPopupGravity() {
        return Gravity.CENTER;
    }
}
