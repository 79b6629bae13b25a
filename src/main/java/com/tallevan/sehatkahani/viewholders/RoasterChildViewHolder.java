/*
 * Renders one child row of a weekly roster, choosing one of three sub-layouts inside a single
 * inflated view: a description text, a roster entry with its times and counts, or the closing row
 * with add and delete buttons. bind picks the sub-layout from the row type and the row's position
 * within the day's items. Every action builds an intent carrying the date range from the
 * DateRangeListener and the day, then starts it for result with request code 29 from the
 * listener's host fragment. Add and edit need both dates to be set first.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.activities.DeleteRoasterScheduleActivity;
import com.tallevan.sehatkahani.activities.TimeSlotActivity;
import com.tallevan.sehatkahani.callbacks.DateRangeListener;
import com.tallevan.sehatkahani.components.RedTitleValueView;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.entities.WeekDayData;
import com.tallevan.sehatkahani.screens.BaseFragment;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

import java.util.ArrayList;

public class RoasterChildViewHolder
        extends RecyclerView.ViewHolder
{
    private View childOthersView;
    private View childMinusOneView;
    private View childTextOnlyView;

    private Button addButton;
    private Button deleteButton;
    private RedTitleValueView startTimeView;
    private RedTitleValueView endTimeView;
    private RedTitleValueView durationView;
    private RedTitleValueView consultationView;
    private ImageView editIcon;

    private TextView descriptionLabel;

    public RoasterChildViewHolder(ViewGroup parent)
    {
        super(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.vh_roaster_item_child_global, parent, false)
        );

        this.childOthersView = itemView.findViewById(R.id.iChildOthers);
        this.childMinusOneView = itemView.findViewById(R.id.iChildMinus1);
        this.childTextOnlyView = itemView.findViewById(R.id.iChildTextOnly);

        this.addButton = itemView.findViewById(R.id.btnAdd);
        this.deleteButton = itemView.findViewById(R.id.btnDelete);
        this.startTimeView = itemView.findViewById(R.id.rtvStartTime);
        this.endTimeView = itemView.findViewById(R.id.rtvEndTime);
        this.durationView = itemView.findViewById(R.id.rtvDuration);
        this.consultationView = itemView.findViewById(R.id.rtvConsultation);
        this.editIcon = itemView.findViewById(R.id.ivEdit);

        this.descriptionLabel = itemView.findViewById(R.id.lblDescription);
    }

    /**
     * Wires the closing row. Add opens the time-slot screen for a new entry on this day, and
     * delete opens the delete screen with all of the day's entries.
     */
    private void bindButtons(final WeekDayData data, final DateRangeListener listener)
    {
        addButton.setOnClickListener(v -> {
            SimpleDate startDate = listener.getStartDate();
            SimpleDate endDate = listener.getEndDate();

            // Without both range dates, the click only shows a toast.
            if ( startDate == null || endDate == null ) {
                Toast.makeText(itemView.getContext(), R.string.error_start_end_date_required, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(itemView.getContext(), TimeSlotActivity.class);
            intent.putExtra("extraStartDate", startDate);
            intent.putExtra("extraEndDate", endDate);
            intent.putExtra("extraDay", data.getDay());

            // Launches only when the listener is a BaseFragment whose host is a Fragment;
            // otherwise the click builds the intent and does nothing more. The delete and edit
            // clicks follow the same rule.
            if (listener instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) listener;
                BaseView baseView = fragment.host;

                if (baseView != null && baseView instanceof Fragment) {
                    Fragment f = (Fragment) baseView;
                    f.startActivityForResult(intent, 29);
                }
            }
        });

        // Delete button
        deleteButton.setBackgroundResource(
                data.getItems().size() > 1 ? R.color.colorAccent : R.color.text_gray_2);

        // With more than one item, the button is accent-coloured and clickable. Otherwise it is
        // grey and its listener is cleared, so a recycled holder does not keep a previous day's
        // handler.
        if ( data.getItems().size() > 1 ) {
            deleteButton.setOnClickListener(v -> {
                Intent intent = new Intent(itemView.getContext(), DeleteRoasterScheduleActivity.class);
                // getItems must return an ArrayList at runtime, or this cast throws.
                intent.putParcelableArrayListExtra(
                        "extraRoastersData",
                        (ArrayList<RoasterData>) data.getItems()
                );

                if (listener instanceof BaseFragment) {
                    BaseFragment fragment = (BaseFragment) listener;
                    BaseView baseView = fragment.host;

                    if (baseView != null && baseView instanceof Fragment) {
                        Fragment f = (Fragment) baseView;
                        f.startActivityForResult(intent, 29);
                    }
                }
            });
        } else {
            deleteButton.setOnClickListener(null);
        }
    }

    private void bindRoasterDetails(
            final RoasterData item,
            final WeekDayData data,
            final DateRangeListener listener
    )
    {
        consultationView.getTvValue().setText(String.valueOf(item.getConsultationCount()));
        durationView.getTvValue().setText(String.valueOf(item.getDuration()));
        startTimeView.getTvValue().setText(SimpleTime.getString(item.getTimeStart()));

        // A missing end time shows as empty text; the start time is formatted without such a
        // check.
        String time = item.getTimeEnd() == null ? "" : SimpleTime.getString(item.getTimeEnd());
        endTimeView.getTvValue().setText(time);
        // Edit opens the same time-slot screen as add, and also passes this entry under
        // extraRoasterData.
        editIcon.setOnClickListener(v -> {
            SimpleDate startDate = listener.getStartDate();
            SimpleDate endDate = listener.getEndDate();

            if ( startDate == null || endDate == null ) {
                Toast.makeText(itemView.getContext(), R.string.error_start_end_date_required, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(itemView.getContext(), TimeSlotActivity.class);
            intent.putExtra("extraStartDate", startDate);
            intent.putExtra("extraEndDate", endDate);
            intent.putExtra("extraDay", data.getDay());
            intent.putExtra("extraRoasterData", item);

            if ( listener instanceof BaseFragment ) {
                BaseFragment fragment = (BaseFragment) listener;
                BaseView baseView = fragment.host;

                if ( baseView != null && baseView instanceof Fragment ) {
                    Fragment f = (Fragment) baseView;
                    f.startActivityForResult(intent, 29);
                }
            }
        });

    }

    /**
     * Hides both other sub-layouts and renders the description as HTML.
     */
    private void showDescription(String description)
    {
        childOthersView.setVisibility(View.GONE);
        childMinusOneView.setVisibility(View.GONE);

        descriptionLabel.setText(Html.fromHtml(description));
        childTextOnlyView.setVisibility(View.VISIBLE);
    }

    public void bind(
            final RoasterData item,
            final WeekDayData data,
            final int type,
            final int position,
            final DateRangeListener listener
    )
    {
        // Type 1 is the description row and ignores both item and position.
        if ( type == 1 ) {
            // description-only row
            showDescription(data.getDescription());

            return;
        }

        // The last position among the day's items is the button row. With 3 items, positions 0 and
        // 1 show entries and position 2 shows the buttons.
        boolean last = (position == (data.getItems().size() - 1));
        childOthersView.setVisibility(last ? View.GONE : View.VISIBLE);
        childMinusOneView.setVisibility(last ? View.VISIBLE : View.GONE);
        childTextOnlyView.setVisibility(View.GONE);

        if ( last ) {
            bindButtons(data, listener);

            return;
        }

        bindRoasterDetails(item, data, listener);
    }
}
