// Stand-in for XPopup (com.lxj.xpopup.interfaces.SimpleCallback), which is not served: a
// XPopupCallback whose methods do nothing until overridden.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback implements XPopupCallback {

    @Override
    public void onDismiss(BasePopupView popupView) {
    }
}
