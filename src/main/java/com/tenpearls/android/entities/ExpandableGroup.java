/*
 * Holds a group title and its child items for an expandable list. The Parcel constructor reads the
 * title and then the list in the same order writeToParcel writes them, so the two must change
 * together.
 */
package com.tenpearls.android.entities;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of child items shown by app.expandable.ExpandableRecyclerAdapter.
 */
public class ExpandableGroup<T> {
    private String title;
    private List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        items = new ArrayList<>();
        in.readList(items, getClass().getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        // A null item list counts as zero children rather than failing.
        return items == null ? 0 : items.size();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(items);
    }
}
