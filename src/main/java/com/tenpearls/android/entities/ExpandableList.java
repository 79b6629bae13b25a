/*
 * Tracks which groups of an expandable list are open and converts between flat adapter positions
 * and group or child positions. Each group takes one row for its header plus, when expanded, one
 * row per child. Counting rows, unflattening a position and finding a group's flat index all walk
 * the groups in order with that rule, so they agree with one another and with the
 * expandedGroupIndexes flags.
 */
package com.tenpearls.android.entities;

import java.util.List;

/**
 * The groups of an expandable list with the expanded state of each, mapping flat adapter
 * positions to group and child positions.
 */
public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        // One flag per group, sized once from the groups given here, all starting false
        // (collapsed).
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int numberOfVisibleItemsInGroup(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    /**
     * Example: two groups of 2 and 3 children, the first expanded, take 3 rows then 1. Flat 0 is
     * group 0, flat 2 is child 1 of group 0, flat 3 is group 1, and flat 4 or more throws.
     */
    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int remaining = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            int visible = numberOfVisibleItemsInGroup(i);
            if (remaining == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1);
            } else if (remaining < visible) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, remaining - 1);
            }
            remaining -= visible;
        }
        throw new IllegalArgumentException("Unknown flat position " + flatPos);
    }

    /**
     * Sums the rows of the groups before groupIndex, so in the example above group 1 starts at
     * flat index 3.
     */
    public int getFlattenedGroupIndex(int groupIndex) {
        int index = 0;
        for (int i = 0; i < groupIndex; i++) {
            index += numberOfVisibleItemsInGroup(i);
        }
        return index;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition listPosition) {
        return groups.get(listPosition.groupPos);
    }
}
