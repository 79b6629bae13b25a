package app.expandable.listener;

import com.tenpearls.android.entities.ExpandableGroup;

/**
 * Callback for {@link ExpandableGroup} expanded state changes
 */
public interface GroupExpandListener {
    /**
     * Adapters report this for inserted ranges.
     */
    void onGroupCollapsed(ExpandableGroup group);

    /**
     * Adapters report this for removed ranges.
     */
    void onGroupExpanded(ExpandableGroup group);
}
