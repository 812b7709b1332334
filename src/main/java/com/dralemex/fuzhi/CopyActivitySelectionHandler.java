/*
 * Keeps CopyActivity's selectedNodes set in step with each node view's active state and refreshes
 * the activity after every change.
 */
package com.dralemex.fuzhi;

/**
 * Implementation of node selection listener
 */
class CopyActivitySelectionHandler implements CopyActivity.NodeSelectionListener {

  final CopyActivity activity;

  CopyActivitySelectionHandler(CopyActivity copyActivity) {
    activity = copyActivity;

  }

  @Override
  public void onNodeCheckedChanged(CopyNodeView childView, boolean byClick) {
    // Remove or add the view from selected
    if (childView.isActive()) {
      activity.selectedNodes.add(childView);
    } else {
      activity.selectedNodes.remove(childView);
    }

    activity.onSelectionChanged();
  }

  @Override
  public void onNodeClicked(CopyNodeView v) {
    // A long click syncs the selection the same way, then opens the sheet only when the node has
    // just become active.
    onNodeCheckedChanged(v, false);

    if (v.isActive()) {
      activity.showSelectionSheet();
    }
  }
}
