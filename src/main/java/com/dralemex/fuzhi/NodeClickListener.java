/*
 * Click handler for a node overlay that flips its active state and then reports the change as a
 * click.
 */
package com.dralemex.fuzhi;

import android.view.View;

class NodeClickListener implements View.OnClickListener {

    final CopyNodeView view;
    final CopyActivity.NodeSelectionListener listener;

    NodeClickListener(CopyNodeView copyNodeView,
                      CopyActivity.NodeSelectionListener nodeSelectionListener) {
        view = copyNodeView;
        listener = nodeSelectionListener;
    }

    @Override
    public void onClick(View v) {
        // The state is flipped before the listener runs, because the listener reads isActive to
        // update the selection.
        view.setActiveState(!view.activated);

        listener.onNodeCheckedChanged((CopyNodeView) v, true);
    }
}
