// Stand-in for XPopup (com.lxj.xpopup.interfaces.XPopupCallback), which is not served: told when a
// popup has been dismissed.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {

    void onDismiss(BasePopupView popupView);
}
