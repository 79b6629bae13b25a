/*
 * Shows one group of schedule slots that share a start and end time: the time range, plus a strip
 * of seven day markers with one visible for each day present in the group's roasters. setupViews
 * fills the view fields that bind uses. After confirmation, delete passes the group's roasters and
 * the schedule id to callback.showRoasterSlot. Edit is shown only when editable and opens
 * SetScheduleActivity with no extras.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.tallevan.sehatkahani.activities.SetScheduleActivity;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.RoasterTimeGroupedData;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.screens.DoctorProfileFragment;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.holder.BindableViewHolder;

import java.util.List;
import java.util.Locale;

public class RoasterTimeGroupedViewHolder extends BindableViewHolder<RoasterTimeGroupedData> {
    private LinearLayout daysLayout;
    private TextView timeRangeView;
    private View editButton;
    private View deleteButton;

    /**
     * The owning fragment, called when a delete is confirmed.
     */
    private final DoctorProfileFragment callback;
    private final boolean editable;
    /**
     * Comes from the constructor's roasterId argument and is the same for every group bound by
     * this holder.
     */
    private final int scheduleId;

    public RoasterTimeGroupedViewHolder(View itemView, DoctorProfileFragment callback, boolean editable, int roasterId) {
        super(itemView);
        this.callback = callback;
        this.editable = editable;
        this.scheduleId = roasterId;
    }

    /**
     * Linear scan over the roasters, comparing day numbers directly. An empty list gives false, so
     * every marker is hidden.
     */
    private static boolean containsDay(int day, List<RoasterData> roasters) {
        for (RoasterData data : roasters) {
            if (data.getDay() == day) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setupViews(View itemView) {
        timeRangeView = itemView.findViewById(R.id.tvStartEndTime);
        daysLayout = itemView.findViewById(R.id.llDays);
        editButton = itemView.findViewById(R.id.ivEdit);
        deleteButton = itemView.findViewById(R.id.ivDelete);
    }

    @Override
    public void bind(RoasterTimeGroupedData data) {
        // Both times are formatted by SimpleTime and upper-cased with the default locale, then
        // joined as "<start> to <end>".
        timeRangeView.setText(String.format(Locale.getDefault(),"%s to %s",
                new SimpleTime(data.getStartTime()).toString().toUpperCase(),
                new SimpleTime(data.getEndTime()).toString().toUpperCase()));
        // children 0..5 show days 1..6, the last child shows day 0
        daysLayout.getChildAt(0).setVisibility(containsDay(1, data.getRoasters()) ? View.VISIBLE : View.GONE);
        // For example, roasters on days 1 and 0 leave only child 0 and child 6 visible, and the
        // other five are GONE.
        daysLayout.getChildAt(1).setVisibility(containsDay(2, data.getRoasters()) ? View.VISIBLE : View.GONE);
        daysLayout.getChildAt(2).setVisibility(containsDay(3, data.getRoasters()) ? View.VISIBLE : View.GONE);
        daysLayout.getChildAt(3).setVisibility(containsDay(4, data.getRoasters()) ? View.VISIBLE : View.GONE);
        daysLayout.getChildAt(4).setVisibility(containsDay(5, data.getRoasters()) ? View.VISIBLE : View.GONE);
        daysLayout.getChildAt(5).setVisibility(containsDay(6, data.getRoasters()) ? View.VISIBLE : View.GONE);
        daysLayout.getChildAt(6).setVisibility(containsDay(0, data.getRoasters()) ? View.VISIBLE : View.GONE);

        // Only edit depends on editable. Delete's visibility is not changed here.
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The confirm callback captures this bind's data, so it passes the roasters of the group
        // shown when the listener was set.
        deleteButton.setOnClickListener(view -> DialogUtils.showConfirmDialog(
                itemView.getContext(),
                itemView.getContext().getString(R.string.delete_roasters),
                (dialog, which) -> callback.showRoasterSlot(data.getRoasters(), scheduleId)));
        editButton.setOnClickListener(view -> {
            // The intent carries no extras, so the activity gets no information about which group
            // was tapped.
            Intent intent = new Intent(itemView.getContext(), SetScheduleActivity.class);
            itemView.getContext().startActivity(intent);
        });
    }
}
