package app.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tenpearls.android.entities.ExpandableGroup;
import com.tenpearls.android.entities.ExpandableList;
import com.tenpearls.android.entities.ExpandableListPosition;

import app.expandable.listener.GroupClickListener;
import app.expandable.listener.GroupExpandListener;
import app.expandable.listener.ItemRangeObserver;
import app.ui.holder.AbstractItemHolder;
import app.ui.holder.ClickableViewHolder;

import java.util.List;

/**
 * Recycler adapter for a list of expandable groups.
 *
 * @param <GVH> A {@link ClickableViewHolder} for group rows (view type 2)
 * @param <CVH> A {@link AbstractItemHolder} for child rows (view type 1)
 */
public abstract class ExpandableRecyclerAdapter<GVH extends ClickableViewHolder, CVH extends AbstractItemHolder>
        extends RecyclerView.Adapter implements ItemRangeObserver, GroupClickListener {

    /**
     * Flattened view of the groups; every adapter position is translated through it.
     */
    protected ExpandableList expandableList;
    private com.tenpearls.android.components.ExpandCollapseController expandHelper;

    private GroupExpandListener expandListener;
    private GroupClickListener groupClickListener;

    /**
     * @param groups The list of {@link ExpandableGroup} objects used to
     *               generate the list.
     */
    public ExpandableRecyclerAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
        // The helper shares this list and reports range changes back to this adapter through
        // ItemRangeObserver.
        expandHelper = new com.tenpearls.android.components.ExpandCollapseController(expandableList, this, false);
    }

    /**
     * @return All {@link ExpandableGroup} items in this list
     */
    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    /**
     * Determines if a given {@link ExpandableGroup} is currently expanded
     *
     * @param group The group to determine the expansion state of
     * @return true if the {@link ExpandableGroup} is expanded,
     * false if it is collapsed
     */
    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandHelper.isGroupExpanded(group);
    }

    /**
     * Refreshes the row before {@code positionStart} and updates the
     * {@code itemCount} rows starting at {@code positionStart}.
     *
     * @param positionStart Position of the first affected item
     * @param itemCount     Number of affected items
     * @see #onItemRangeRemoved(int, int)
     */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // The row just before the inserted range is the group row whose children were inserted, so
        // it is refreshed to redraw its expanded state.
        int groupPos = positionStart - 1;
        notifyItemChanged(groupPos);

        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
            if (expandListener != null) {
                // The group is looked up from the row before the range, since positionStart is
                // already the first child row.
                groupPos = expandableList.getUnflattenedPosition(groupPos).groupPos;
                // An insert into the list reports onGroupCollapsed; listeners receive the inverse
                // of the range change.
                expandListener.onGroupCollapsed((ExpandableGroup) getGroups().get(groupPos));
            }
        }
    }

    /**
     * Called when a group row is tapped; toggles the tapped group.
     *
     * @param flatPos the index into the flat list of the group row
     * @return the result of toggling the group
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        // The external listener is notified first but cannot veto the toggle, and its return value
        // is ignored.
        if (groupClickListener != null) {
            groupClickListener.onGroupClick(flatPos);
        }

        return expandHelper.toggleGroup(flatPos);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        // As with inserts, the row before the removed range is the owning group row.
        int groupPos = positionStart - 1;
        notifyItemChanged(groupPos);

        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
            if (expandListener != null) {
                // Here the group is looked up from positionStart, the row after the removed
                // children, not from the group row.
                groupPos = expandableList.getUnflattenedPosition(positionStart).groupPos;
                // A removal reports onGroupExpanded, mirroring the inverted callback used for
                // inserts.
                expandListener.onGroupExpanded((ExpandableGroup) getGroups().get(groupPos));
            }
        }
    }

    // region RecyclerView adapter implementations

    @Override
    public int getItemCount() {
        // Only rows of expanded groups are counted, so collapsed children take no positions.
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for a group row and 1 for a child row; onCreate and onBind switch on these
        // values.
        return expandableList.getUnflattenedPosition(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(listPos);
        // view type 2 is a group row, 1 a child row
        switch (listPos.type) {
            case 2:
                GVH groupHolder = (GVH) holder;
                bindGroupViewHolder(groupHolder, position, group);

                // An expanded group is shown deselected and a collapsed one selected; the holder
                // states are inverted relative to expansion.
                if (isGroupExpanded(group)) {
                    groupHolder.onDeselected();
                } else {
                    groupHolder.onSelected();
                }
                break;

            case 1:
                bindChildViewHolder((CVH) holder, position, group, listPos.childPos);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                GVH groupViewHolder = createGroupViewHolder(parent, viewType);
                // Group holders report taps to this adapter, which then toggles the group in
                // onGroupClick.
                groupViewHolder.setListener(this);
                return groupViewHolder;

            case 1:
                return createChildViewHolder(parent, viewType);

            default:
                // Only types 1 and 2 are ever returned by the type lookup, so any other value
                // means the type and holder code disagree.
                throw new IllegalArgumentException("viewType is not valid");
        }
    }

    // endregion

    // region Abstract Methods
    /**
     * Creates the view holder for a group row.
     *
     * @param parent   The {@link ViewGroup} that these ViewHolders are contained within.
     * @param viewType The view type of the row.
     * @return A new GVH that holds a View for an ExpandableGroup.
     */
    public abstract GVH createGroupViewHolder(ViewGroup parent, int viewType);

    /**
     * Creates the view holder for a child row.
     *
     * @param parent   The {@link ViewGroup} that these ViewHolders are contained within.
     * @param viewType The view type of the row.
     * @return A new CVH that holds a View for a child of an ExpandableGroup.
     */
    public abstract CVH createChildViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds a group row.
     *
     * @param holder          The GVH that should be bound to the
     *                        given {@link ExpandableGroup}.
     * @param flatPosition    The flat position in the list at which the ExpandableGroup exists.
     * @param expandableGroup The ExpandableGroup to bind data from.
     */
    public abstract void bindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup expandableGroup);

    /**
     * Binds a child row.
     *
     * @param holder       The CVH that should be bound to the given child.
     * @param flatPosition The flat position in the list at which the child exists
     * @param group        The ExpandableGroup that the child to bind is a part of.
     * @param childPos     The child position within the {@link ExpandableGroup}
     *                     to bind the child from.
     */
    public abstract void bindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childPos);
    // endregion
}
