package com.tenpearls.android.components;

import com.tenpearls.android.entities.ExpandableGroup;
import com.tenpearls.android.entities.ExpandableList;
import com.tenpearls.android.entities.ExpandableListPosition;

import app.expandable.listener.ItemRangeObserver;

/**
 * Expands and collapses the groups of an ExpandableList and tells the observer which flat rows
 * appeared or went away.
 */
public class ExpandCollapseController {
    private final ExpandableList expandableList;
    private final ItemRangeObserver observer;

    public ExpandCollapseController(ExpandableList expandableList, ItemRangeObserver observer, boolean expandedAtStart) {
        this.expandableList = expandableList;
        this.observer = observer;
        java.util.Arrays.fill(expandableList.expandedGroupIndexes, expandedAtStart);
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = expandableList.groups.indexOf(group);
        return index >= 0 && expandableList.expandedGroupIndexes[index];
    }

    /**
     * Toggles the group at the flat position; returns true when it is expanded afterwards.
     */
    public boolean toggleGroup(int flatPos) {
        ExpandableListPosition position = expandableList.getUnflattenedPosition(flatPos);
        int group = position.groupPos;
        int groupFlat = expandableList.getFlattenedGroupIndex(group);
        int children = expandableList.groups.get(group).getItemCount();
        boolean expand = !expandableList.expandedGroupIndexes[group];
        expandableList.expandedGroupIndexes[group] = expand;
        if (expand) {
            observer.onItemRangeInserted(groupFlat + 1, children);
        } else {
            observer.onItemRangeRemoved(groupFlat + 1, children);
        }
        return expand;
    }
}
