// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnConfirmListener), which is not served: the
// confirm button of a confirm popup was tapped.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {

    void onConfirm();
}
