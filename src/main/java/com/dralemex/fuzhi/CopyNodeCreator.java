/*
 * Parcelable creator for CopyNode; each parcel is rebuilt through CopyNode's Parcel constructor,
 * and arrays are allocated empty.
 */
package com.dralemex.fuzhi;

import android.os.Parcel;
import android.os.Parcelable;

final class CopyNodeCreator implements Parcelable.Creator<CopyNode> {
    @Override
    public CopyNode createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public CopyNode[] newArray(int size) {
        return createArray(size);
    }

    public CopyNode fromParcel(Parcel in) {
        return new CopyNode(in);
    }

    public CopyNode[] createArray(int size) {
        return new CopyNode[size];
    }
}
