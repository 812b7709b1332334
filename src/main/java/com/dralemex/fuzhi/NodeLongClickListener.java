package com.dralemex.fuzhi;

import android.view.View;

/**
 * Long-click handler for a node overlay that flips its active state and then lets the listener
 * update the selection and maybe open the sheet.
 */
class NodeLongClickListener implements View.OnLongClickListener {

    final CopyNodeView view;
    final CopyActivity.NodeSelectionListener listener;

    NodeLongClickListener(CopyNodeView copyNodeView,
                          CopyActivity.NodeSelectionListener nodeSelectionListener) {
        view = copyNodeView;
        listener = nodeSelectionListener;
    }

    @Override
    public boolean onLongClick(View v) {
        view.setActiveState(!view.activated);

        listener.onNodeClicked((CopyNodeView) v);

        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
