/*
 * Describes one on-screen node as its bounding rectangle plus its text, and lets it travel between
 * components as a Parcel; the Parcel constructor reads the fields back in the exact order
 * writeToParcel writes them.
 */
package com.dralemex.fuzhi;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information about a node on screen: its bounds and its text
 */
public class CopyNode implements Parcelable {
	private Rect bounds;
	private String text;

	public CopyNode(Rect bounds, String text) {
		this.bounds = bounds;
		this.text = text;
	}

	/**
	 * @return the area (in pixels²) of the node
	 */
	public long getArea() {
		// For bounds (0, 0, 100, 50) this gives 100 × 50 = 5000.
		return bounds.width() * bounds.height();
	}

	public Rect getBounds() {
		return bounds;
	}

	public String getText() {
		return text;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static Creator<CopyNode> CREATOR = new CopyNodeCreator();

	public CopyNode(Parcel parcel) {
		// Java evaluates arguments left to right, so the four reads match the left, top, right,
		// bottom order written below.
		this.bounds = new Rect(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
		this.text = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order or field list must be mirrored in the Parcel constructor.
		dest.writeInt(bounds.left);
		dest.writeInt(bounds.top);
		dest.writeInt(bounds.right);
		dest.writeInt(bounds.bottom);
		dest.writeString(text);
	}
}
