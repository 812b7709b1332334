/*
 * Runs CopyActivity under Robolectric with the same intent extras the activity reads, clicks its
 * node views and buttons, and checks the clipboard, toasts, the selection count and whether the
 * activity finishes. setUp puts a known clip on the clipboard, so each test can tell whether
 * anything was copied. start idles the main looper after setup because the node views are added
 * only by the task posted to the frame. node finds a view by its text among the frame's children,
 * so each test's texts must be unique.
 */
package com.dralemex.fuzhi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CopyActivityTest {
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Each test starts with a clip that reads "before", so finding it still there shows
        // nothing was copied; clip() reads the first item of the primary clip, so a clip must
        // always exist.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "before"));
    }

    /** Starts the overlay with the intent that the service builds. */
    private CopyActivity start(CopyNode... nodes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyActivity.class)
                .putParcelableArrayListExtra("copy_nodes", new ArrayList<>(Arrays.asList(nodes)))
                .putExtra("source_package", "com.example.app");
        CopyActivity activity = Robolectric.buildActivity(CopyActivity.class, intent).setup().get();
        // setup() runs create, start and resume; this idle then runs the AddNodesTask posted in
        // onCreate, and without it the frame has no children for node() to find.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CopyNodeView node(CopyActivity activity, String text) {
        FrameLayout frame = activity.findViewById(R.id.nodes_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (text.equals(((CopyNodeView) frame.getChildAt(i)).getText())) {
                return (CopyNodeView) frame.getChildAt(i);
            }
        }
        // A missing text fails with that text as the message, rather than failing later on a null
        // view.
        throw new AssertionError(text);
    }

    private String clip() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copiesSelectedBlocksInSelectionOrder() {
        CopyActivity activity = start(new CopyNode(new Rect(10, 100, 200, 150), "first"),
                new CopyNode(new Rect(10, 300, 200, 350), "second"));
        CopyNodeView first = node(activity, "first");
        int[] frame = new int[2];
        activity.findViewById(R.id.nodes_frame).getLocationOnScreen(frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
        // The view keeps the node's left edge and size, but its top is moved up by the frame's
        // screen y, which addNodes passes to addToLayout; e.g. if the frame starts at y 50, the
        // rect 100..150 becomes a top margin of 50 and a height of 50.
        assertEquals(new Rect(10, 100 - frame[1], 200, 150 - frame[1]), new Rect(params.leftMargin,
                params.topMargin, params.leftMargin + params.width, params.topMargin + params.height));

        // Clicks turn first on, second on, then first off, so only second stays selected and the
        // count reads 1; the last click selects first again after second, so the copy order
        // becomes second, then first.
        first.performClick();
        node(activity, "second").performClick();
        first.performClick();
        assertFalse(first.isActive());
        assertEquals(activity.getString(R.string.selection_count, 1),
                ((TextView) activity.findViewById(R.id.selection_count)).getText().toString());
        first.performClick();

        activity.findViewById(R.id.copy_button).performClick();
        assertEquals("second\nfirst", clip());
        assertFalse(first.isActive());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingAndCopyingNothingLeaveTheClipboard() {
        CopyActivity activity = start(new CopyNode(new Rect(0, 0, 100, 50), "text"));
        // With no node selected, clearNodesSelection passes null for the text, so the clip must
        // still read "before".
        activity.findViewById(R.id.copy_button).performClick();
        assertEquals("before", clip());

        // A fresh activity: closing it with a node still selected finishes it without copying that
        // node.
        activity = start(new CopyNode(new Rect(0, 0, 100, 50), "text"));
        node(activity, "text").performClick();
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("before", clip());
    }

    @Test
    public void copiesPartOfATextFromTheSheet() {
        CopyActivity activity = start(new CopyNode(new Rect(0, 100, 300, 150), "hello world"));
        // A long click opens the bottom sheet, and the idle lets its show listener run; 11 is the
        // length of "hello world", so the whole text starts out selected.
        node(activity, "hello world").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.bottomSheetDialog.isShowing());
        TextView text = activity.bottomSheetDialog.findViewById(R.id.selection_text);
        assertEquals("hello world", text.getText().toString());
        assertEquals(11, text.getSelectionEnd() - text.getSelectionStart());

        // Narrowing the selection to 6..11 makes clearNodesSelection take subSequence(6, 11),
        // which is "world", instead of the whole text.
        Selection.setSelection((Spannable) text.getText(), 6, 11);
        activity.bottomSheetDialog.findViewById(R.id.sheet_copy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("world", clip());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissingTheSheetReturnsToTheOverlay() {
        CopyActivity activity = start(new CopyNode(new Rect(0, 100, 300, 150), "text"));
        node(activity, "text").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling dismisses the sheet; the test expects the dismiss handling to set
        // bottomSheetDialog to null, keep the overlay open, leave the node selected and leave the
        // clipboard as it was.
        activity.bottomSheetDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.bottomSheetDialog);
        assertFalse(activity.isFinishing());
        assertTrue(node(activity, "text").isActive());
        assertEquals("before", clip());
    }

    /** Smaller nodes lie above the larger ones that hold them; a node above the frame is pinned to its top. */
    @Test
    public void layoutOrdersByAreaAndClampsAtTheTop() {
        // outer is 300 by 300 and inner 50 by 100, so inner sorts first and goes in at index 0.
        // outer is then inserted at 0 ahead of it, which leaves inner at index 1, drawn on top.
        // inner's top of -40 lies above the frame, and the test expects its top margin to be held
        // at 0.
        CopyActivity activity = start(new CopyNode(new Rect(0, 0, 300, 300), "outer"),
                new CopyNode(new Rect(10, -40, 60, 60), "inner"));
        FrameLayout frame = activity.findViewById(R.id.nodes_frame);
        assertEquals("inner", ((CopyNodeView) frame.getChildAt(1)).getText());
        assertEquals(0, ((FrameLayout.LayoutParams) node(activity, "inner").getLayoutParams()).topMargin);
    }
}
