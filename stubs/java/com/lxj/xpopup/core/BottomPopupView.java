// Stand-in for XPopup (com.lxj.xpopup.core.BottomPopupView), which is not served: a popup whose
// content fills the window's width (or its max width) at the bottom of the window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    int getPopupGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    int getPopupWidth() {
        return LayoutParams.MATCH_PARENT;
    }
}
