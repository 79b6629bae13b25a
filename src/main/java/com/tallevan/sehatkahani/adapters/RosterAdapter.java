/*
 * Shows week days as an expandable list in which at most one day is open, with its roster entries
 * listed as child rows directly under it. rows and expandedFlags are parallel lists kept the same
 * length: each entry in rows holds the week index and day, plus the child index and entry for a
 * child row or null for a day row. setWeekDays rebuilds both lists, while toggleExpanded edits
 * them in place and sends precise change notices. Clicks on day rows call toggleExpanded, and both
 * kinds of row receive the DateRangeListener.
 */
package com.tallevan.sehatkahani.adapters;

import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.callbacks.DateRangeListener;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.WeekDayData;
import com.tallevan.sehatkahani.viewholders.RoasterChildViewHolder;
import com.tallevan.sehatkahani.viewholders.RoasterParentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Day rows have null as second; child rows carry their index within the day's items, so
     * binding needs no lookup.
     */
    private ArrayList<Pair<Pair<Integer, WeekDayData>, Pair<Integer, RoasterData>>> rows = new ArrayList<>();
    private ArrayList<WeekDayData> weekDays = new ArrayList<>();
    /**
     * Holds a week index, not a row position; -1 means every day is collapsed.
     */
    private int selectedPosition = -1; //no selection by default

    private DateRangeListener listener;
    // true for a week day row, false for an expanded child row
    private ArrayList<Boolean> expandedFlags = new ArrayList<>();


    public RosterAdapter(DateRangeListener l) {
        this.listener = l;
    }

    public void setWeekDays(List<WeekDayData> days) {
        weekDays.clear();
        weekDays.addAll(days);
        rebuildRows();
    }

    /**
     * Takes a week index, or -1 to collapse only. Collapsing runs before expanding so that
     * findGroupIndex finds the new day's row after the old child rows are gone: with day 2 open
     * showing 3 entries, day 5 sits at row 8, after the collapse it sits at row 5, and its entries
     * go in at rows 6 onward.
     */
    public void toggleExpanded(int position) {
        if (selectedPosition == position)
            return;

        WeekDayData data = findWeekDay(position);
        // A day whose items are null cannot be opened, and the current selection stays as it is.
        if (data != null && data.getItems() == null)
            return;


        if (this.selectedPosition != -1) {
            WeekDayData selectedDay = findWeekDay(this.selectedPosition);
            int selectedGroupIndex = findGroupIndex(this.selectedPosition);

            for (int i = 0; i < selectedDay.getItems().size(); i++) {
                // Always removes at the same index, because each removal shifts the next child
                // into it.
                expandedFlags.remove(selectedGroupIndex + 1);
                rows.remove(selectedGroupIndex + 1);
            }
            notifyItemChanged(selectedGroupIndex);
            selectedGroupIndex++;
            notifyItemRangeRemoved(selectedGroupIndex, selectedDay.getItems().size());
        }
        if (data != null) {
            int groupIndex = findGroupIndex(position);
            for (int i = 0; i < data.getItems().size(); i++) {
                RoasterData childData = data.getItems().get(i);
                expandedFlags.add(groupIndex + i + 1, false);
                rows.add(groupIndex + i + 1, new Pair<>(new Pair<>(position, data), new Pair<>(i, childData)));
            }
            // The day row is refreshed too, so its holder redraws with the new selection.
            notifyItemChanged(groupIndex);
            groupIndex++;
            notifyItemRangeInserted(groupIndex, data.getItems().size());
        }
        this.selectedPosition = position;
    }

    /**
     * Returns the first row for the given week, which is its day row because its children follow
     * it; returns -1 if there is none.
     */
    private int findGroupIndex(int weekIndex) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).first.first == weekIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks up by week index; returns null for -1 or for any index with no row.
     */
    private WeekDayData findWeekDay(int roasterID) {
        for (Pair<Pair<Integer, WeekDayData>, Pair<Integer, RoasterData>> pair : rows) {
            if (pair.first.first == roasterID) {
                return pair.first.second;
            }
        }
        return null;
    }

    private void rebuildRows() {
        expandedFlags.clear();
        rows.clear();
        // Drops a selection that no longer points at a day with items, for example selection 6
        // after a five-day list is set.
        if (this.selectedPosition >= weekDays.size()
                || (this.selectedPosition != -1 && weekDays.get(this.selectedPosition).getItems() == null)) {
            this.selectedPosition = -1;
        }
        for (int i = 0; i < weekDays.size(); i++) {
            WeekDayData week = weekDays.get(i);
            expandedFlags.add(true);
            rows.add(new Pair<>(new Pair<>(i, week), null));
            if (i == this.selectedPosition && week.getItems() != null) {
                for (int j = 0; j < week.getItems().size(); j++) {
                    expandedFlags.add(false);
                    RoasterData childData = week.getItems().get(j);
                    rows.add(new Pair<>(new Pair<>(i, week), new Pair<>(j, childData)));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return expandedFlags.size();
    }

    @Override
    public int getItemViewType(int position) {
        return expandedFlags.get(position) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WeekDayData week = rows.get(position).first.second;
        int weekIndex = rows.get(position).first.first;
        // Cleared first so a recycled holder never keeps a click action from an earlier row.
        holder.itemView.setOnClickListener(null);
        if (holder.getItemViewType() == 0) {
            //parent
            holder.itemView.setOnClickListener(v -> {
                // Tapping the open day passes -1 and collapses it; tapping another day opens that
                // one and closes the old one.
                int i = selectedPosition == weekIndex ? -1 : weekIndex;
                toggleExpanded(i);
            });
            ((RoasterParentViewHolder) holder).bind(week, weekIndex, listener, selectedPosition);

        } else {
            // Child rows always have a non-null second pair, set when they were inserted.
            RoasterData roasterData = rows.get(position).second.second;
            int roasterDataIndex = rows.get(position).second.first;
            //child
            ((RoasterChildViewHolder) holder).bind(roasterData, week, weekIndex, roasterDataIndex, listener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == 0 ? new RoasterParentViewHolder(parent) : new RoasterChildViewHolder(parent);
    }
}
