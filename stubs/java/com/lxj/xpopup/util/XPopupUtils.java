// Stand-in for XPopup (com.lxj.xpopup.util.XPopupUtils), which is not served: helpers that move a
// popup's content with the soft keyboard and find its input fields.
package com.lxj.xpopup.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;

public final class XPopupUtils {

    private XPopupUtils() {
    }

    /** Moves the content up so that its bottom clears a keyboard of the given height. */
    public static void moveUpToKeyboard(int keyboardHeight, BasePopupView popupView) {
        View content = popupView.getPopupContentView();
        if (content == null) {
            return;
        }
        if (keyboardHeight <= 0) {
            moveDown(popupView);
            return;
        }
        float bottom = content.getBottom();
        float dy = Math.max(0f, bottom - (popupView.getHeight() - keyboardHeight));
        content.animate().translationY(-dy).setDuration(200).start();
    }

    /** Puts the content back where it was before it moved for the keyboard. */
    public static void moveDown(BasePopupView popupView) {
        View content = popupView.getPopupContentView();
        if (content != null) {
            content.animate().translationY(0f).setDuration(200).start();
        }
    }

    /** Adds every EditText under the group, in layout order, to the list. */
    public static void findAllEditText(ArrayList<EditText> list, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText && child.getVisibility() == View.VISIBLE) {
                list.add((EditText) child);
            } else if (child instanceof ViewGroup) {
                findAllEditText(list, (ViewGroup) child);
            }
        }
    }
}
