// Stand-in for PanelSwitchHelper (com.effective.android.panel, not served): the PanelView layout class.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.binding2.BindingTrigger;

/**
 * Stand-in for PanelSwitchHelper's PanelView: a panel (for example an emoji keyboard) shown in
 * place of the soft keyboard when its trigger view is tapped. The trigger is named in the layout
 * with app:panel_trigger="@id/...". The SDK's panelswitch.ChatTouchHelper shows and hides it.
 */
public class PanelView extends FrameLayout implements BindingTrigger {

    private int triggerViewId = View.NO_ID;

    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("panel_trigger".equals(attrs.getAttributeName(i))) {
                    triggerViewId = attrs.getAttributeResourceValue(i, View.NO_ID);
                }
            }
        }
    }

    @Override
    public int getBindingTriggerViewId() {
        return triggerViewId;
    }

    /** True while the panel is on screen. */
    @Override
    public boolean isTriggerVisible() {
        return isShown();
    }

    /** A second tap on the trigger closes the panel again. */
    @Override
    public boolean isTriggerActive() {
        return true;
    }
}
