/*
 * A SparseBooleanArray that can be written to a Parcel, which lets checked-item state be saved
 * with view state. Entries are written as a count, a key array and a value array in index order.
 * They are read back by putting each key and value pair into a new instance.
 */
package com.lanvilor.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int[] keys = new int[size()];
        boolean[] values = new boolean[size()];

        // Copies by index, so keys come out in the ascending order the sparse array keeps, matched
        // to their values by position.
        for(int i = 0; i < size(); i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }
        dest.writeInt(size());
        dest.writeIntArray( keys );
        dest.writeBooleanArray(values);
    }

    public static final Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR = new Parcelable.Creator<SparseBooleanArrayParcelable>() {
        @Override
        public SparseBooleanArrayParcelable createFromParcel(Parcel source) {
            SparseBooleanArrayParcelable read = new SparseBooleanArrayParcelable();
            // The count is read first to size the arrays that readIntArray and readBooleanArray
            // fill, which must match the lengths writeToParcel wrote.
            int size = source.readInt();
            int[] keys = new int[size];
            boolean[] values = new boolean[size];
            source.readIntArray(keys);
            source.readBooleanArray(values);
            for(int i = 0; i < size; i++) {
                read.put(keys[i], values[i]);
            }
            return read;
        }

        @Override
        public SparseBooleanArrayParcelable[] newArray(int size) {
            return new SparseBooleanArrayParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
