package com.dralemex.fuzhi;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Overlay over the app that was on screen: one CopyNodeView per text node at its screen bounds,
 * a bar that counts and copies the selection, and a sheet to copy part of the selected text.
 */
public class CopyActivity extends AppCompatActivity {

	interface NodeSelectionListener {
		void onNodeCheckedChanged(CopyNodeView view, boolean byClick);

		void onNodeClicked(CopyNodeView view);
	}

	// In the order they were selected, which is the order their texts are copied in
	final ArrayList<CopyNodeView> selectedNodes = new ArrayList<>();
	boolean textTouched = false;
	boolean finishOnDismiss = false;
	BottomSheetDialog bottomSheetDialog;
	private FrameLayout nodesFrame;
	private ArrayList<CopyNode> copyNodes;
	private String sourcePackage;
	private TextView selectionCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_activity);
		// Both extras come from the intent the service starts the overlay with.
		copyNodes = getIntent().getParcelableArrayListExtra("copy_nodes");
		sourcePackage = getIntent().getStringExtra("source_package");
		// Smaller nodes first: addToLayout inserts at index 0, so each later, larger node goes
		// beneath the smaller ones it holds, which stay on top and take the taps.
		Collections.sort(copyNodes, new CopyNodeAreaComparator());

		nodesFrame = (FrameLayout) findViewById(R.id.nodes_frame);
		selectionCount = (TextView) findViewById(R.id.selection_count);
		findViewById(R.id.copy_button).setOnClickListener(new ClearSelectionClickListener(this));
		findViewById(R.id.close_button).setOnClickListener(new FinishClickListener(this));
		// The nodes are placed once the frame is laid out and its place on the screen is known.
		nodesFrame.post(new AddNodesTask(this));
		// Shows a count of zero before any node view exists.
		onSelectionChanged();

		AppUtils.trackScreen(getApplication(), "CopyActivity");
	}

	final void addNodes() {
		final int[] location = new int[2];
		// Node bounds are screen coordinates, so the frame's top on screen is passed to shift each
		// node into the frame. For example, top 100 with the frame at 24 gives a margin of 76.
		// Only the vertical offset is passed; the left margin stays the screen left.
		nodesFrame.getLocationOnScreen(location);
		for (CopyNode copyNode : copyNodes) {
			new CopyNodeView(this, copyNode, new CopyActivitySelectionHandler(this))
					.addToLayout(nodesFrame, location[1]);
		}
	}

	final void onSelectionChanged() {
		selectionCount.setText(getString(R.string.selection_count, selectedNodes.size()));
	}

	final void showSelectionSheet() {
		// Inflated without a parent; setContentView below gives the sheet its parent.
		final View sheet = getLayoutInflater().inflate(R.layout.selection_sheet, null);
		final TextView textView = (TextView) sheet.findViewById(R.id.selection_text);
		// A Spannable text lets Selection spans mark the part to copy.
		textView.setText(new SpannableString(selectedText()));
		textView.setOnTouchListener(new SelectTouchListener(this, textView));
		final View buttonPane = sheet.findViewById(R.id.button_pane);
		buttonPane.findViewById(R.id.sheet_copy_button)
				.setOnClickListener(new SelectAllClickListener(this, textView));

		bottomSheetDialog = new BottomSheetDialog(this);
		bottomSheetDialog.setContentView(sheet);
		// BottomSheetBehavior.from needs the sheet's parent, which exists only after
		// setContentView, so this must follow it.
		bottomSheetDialog.setOnShowListener(new BottomSheetShowListener(this,
				BottomSheetBehavior.from((View) sheet.getParent()), textView, buttonPane));
		bottomSheetDialog.setOnDismissListener(new SheetDismissListener(this));
		bottomSheetDialog.show();
	}

	/**
	 * Peek height that shows the text and the button pane below it, at most the screen's height.
	 */
	final int measureSheetHeight(TextView textView) {
		final View content = (View) textView.getParent();
		final int screenHeight = AppUtils.getScreenHeight(getWindowManager());
		// Width is exactly the screen's and height at most the screen's, so long text wraps to the
		// screen width. The min below keeps the cap even if the content reports more.
		content.measure(View.MeasureSpec.makeMeasureSpec(AppUtils.getScreenWidth(getWindowManager()),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		return Math.min(content.getMeasuredHeight(), screenHeight);
	}

	/**
	 * Copies the part of textView's text that is selected (all of it when nothing is), or with a
	 * null textView the texts of the selected nodes; then clears the nodes' selection.
	 */
	final void clearNodesSelection(TextView textView) {
		String text = null;
		if (textView != null) {
			CharSequence all = textView.getText();
			// Start and end may come in either order, or as -1 with no selection. For example,
			// start 11 and end 6 copy 6 to 11, while -1 and -1 give start 0 and end -1.
			int start = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
			int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
			// An empty or missing selection copies the whole text.
			text = (end > start ? all.subSequence(start, end) : all).toString();
		} else if (!selectedNodes.isEmpty()) {
			text = selectedText();
		}
		// A null text leaves the clipboard as it was.
		AppUtils.copyToClipboard(this, text);
		// No toast or copy event when nothing was copied.
		if (text != null) {
			Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
			AppUtils.trackEventWithValue(getApplication(), "APP_DATA", "UC_COPY", sourcePackage);
		}

		// Clearing runs even when nothing was copied, so the bar drops back to zero.
		for (CopyNodeView node : selectedNodes) {
			node.setActiveState(false);
		}
		selectedNodes.clear();
		onSelectionChanged();
	}

	/**
	 * With onlyIfEmpty, the overlay closes only when no node is left selected.
	 */
	final void finishIfNeeded(boolean onlyIfEmpty) {
		// With onlyIfEmpty false the overlay always closes.
		if (!onlyIfEmpty || selectedNodes.isEmpty()) {
			finish();
		}
	}

	private String selectedText() {
		final ArrayList<String> texts = new ArrayList<>();
		for (CopyNodeView node : selectedNodes) {
			texts.add(node.getText());
		}
		// Joined with newlines in selection order: one node gives its text alone, none gives an
		// empty string.
		return TextUtils.join("\n", texts);
	}
}
