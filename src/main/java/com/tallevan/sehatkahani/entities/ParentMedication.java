/*
 * Groups a list of ChildMedication entries under a title for an expandable list, keeps a separate
 * item count, and can be passed through a Parcel.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tenpearls.android.entities.ExpandableGroup;

import java.util.List;

public class ParentMedication extends ExpandableGroup<ChildMedication> implements Parcelable {

    private int itemsCount;
    private String title;
    public ParentMedication(String title, int itemCount, List<ChildMedication> items) {

        super(title, items);
        // itemsCount is stored as given rather than derived from items.size(), so it can differ
        // from the list length.
        this.itemsCount = itemCount;
    }


    public int getItemsListCount() {
        return itemsCount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data is written first, and the Parcel constructor reads it first through
        // super(in). The title and itemsCount follow in the same order on both sides.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeInt(this.itemsCount);
    }

    protected ParentMedication(Parcel in) {
        super(in);
        this.title = in.readString();
        this.itemsCount = in.readInt();
    }

    public static final Creator<ParentMedication> CREATOR = new Creator<ParentMedication>() {
        @Override
        public ParentMedication createFromParcel(Parcel source) {
            return new ParentMedication(source);
        }

        @Override
        public ParentMedication[] newArray(int size) {
            return new ParentMedication[size];
        }
    };
}
