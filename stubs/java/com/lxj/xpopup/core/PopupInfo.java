// Stand-in for XPopup (com.lxj.xpopup.core.PopupInfo), which is not served: the options a
// XPopup.Builder gives a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {

    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    /** Asks for a blurred background; this stand-in darkens it with the shadow colour. */
    public boolean hasBlurBg = false;
    /** 0 means no limit of the popup's own. */
    public int maxWidth;
    public int maxHeight;
    /** Fixed height of the popup content; 0 means its layout decides. */
    public int popupHeight;
    public int shadowBgColor = 0x7F000000;
    public boolean autoOpenSoftInput = false;
    public boolean moveUpToKeyboard = true;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public XPopupCallback xPopupCallback;
}
