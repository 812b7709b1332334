/*
 * Transparent overlay view placed over one copyable text region; clicks and long clicks toggle its
 * active state, which paints a highlight and is exposed to accessibility as checked.
 */
package com.dralemex.fuzhi;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

/**
 * Selectable overlay view for a copyable text node
 */
public class CopyNodeView extends View {

    /**
     * Left package-visible so the click listeners can read the current state before flipping it.
     */
    boolean activated = false;
    private Rect bounds;
    private String text;

    public CopyNodeView(Context context, CopyNode copyNode,
                        CopyActivity.NodeSelectionListener selectionListener) {
        super(context);

        bounds = copyNode.getBounds();
        text = copyNode.getText();

        setContentDescription(text);

        setOnClickListener(new NodeClickListener(this, selectionListener));
        setOnLongClickListener(new NodeLongClickListener(this, selectionListener));
    }

    public String getText() {
        return text;
    }

    public void setActiveState(boolean active) {
        this.activated = active;

        if (activated) {
            setBackgroundColor(getContext().getResources().
                    getColor(R.color.highlight));
        } else {
            // Colour 0 makes the overlay fully transparent again.
            setBackgroundColor(0);
        }

        // Announcing the change keeps accessibility services in sync with the checked state.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        invalidate();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setChecked(activated);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Reported as checkable so accessibility services treat the overlay like a check box.
        info.setCheckable(true);
        info.setChecked(activated);
    }

    public boolean isActive() {
        return activated;
    }

    public void addToLayout(FrameLayout frameLayout, int top) {
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                bounds.width(), bounds.height());
        lp.leftMargin = bounds.left;
        // The node's screen bounds are shifted by the layout's top offset and clamped at 0: with
        // bounds.top 300 and top 100 the margin is 200, with top 400 it is 0.
        lp.topMargin = Math.max(0, bounds.top - top);

        // Index 0 puts the view beneath children added earlier.
        frameLayout.addView(this, 0, lp);
    }
}
