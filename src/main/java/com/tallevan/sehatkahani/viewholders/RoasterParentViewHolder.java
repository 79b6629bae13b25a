/*
 * Renders a parent row of the weekly roster. Position 0 is the date-range row with start and end
 * boxes, and every other position is a day header whose arrow points up when it is the open one.
 * Tapping a date box opens a date picker seeded from the DateRangeListener's stored date, or today
 * if none is stored, and bounded so past days cannot be chosen. The picked date is shown in the
 * box and passed to the listener.
 */
package com.tallevan.sehatkahani.viewholders;

import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.callbacks.DateRangeListener;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.WeekDayData;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import java.util.Calendar;

import org.joda.time.DateTime;

public class RoasterParentViewHolder
        extends RecyclerView.ViewHolder
{
    private View parentOneView;
    private View parentOthersView;

    private TextView dayNameView;
    private EditTextBoxView startDateBox;
    private EditTextBoxView endDateBox;
    private ImageView arrowIcon;

    public RoasterParentViewHolder(ViewGroup parent)
    {
        super(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.vh_roaster_item_parent_global, parent, false)
        );

        this.parentOneView = itemView.findViewById(R.id.iParent1);
        this.parentOthersView = itemView.findViewById(R.id.iParentOthers);

        this.dayNameView = itemView.findViewById(R.id.tvDayName);
        this.startDateBox = itemView.findViewById(R.id.etbStartDate);
        this.endDateBox = itemView.findViewById(R.id.etbEndDate);
        this.arrowIcon = itemView.findViewById(R.id.ivArrow);
    }

    /**
     * fromStartDate selects which stored date seeds the dialog and which bounds apply. Any
     * exception while building or showing the dialog is printed and swallowed.
     */
    private void pickDate(
            final EditTextBoxView view,
            final DateRangeListener listener,
            final boolean fromStartDate
    )
    {
        try {
            final Calendar cal = Calendar.getInstance();
            SimpleDate date = fromStartDate ? listener.getStartDate() : listener.getEndDate();

            // SimpleDate months run 1 to 12 and Calendar months 0 to 11, hence the +1 here and the
            // -1 when seeding the dialog. In March, Calendar.MONTH is 2, SimpleDate holds 3 and
            // the dialog is given 2 again.
            if (date == null) {
                date = new SimpleDate(
                        cal.get(Calendar.DATE),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.YEAR)
                );
            }

            DatePickerDialog datePicker = new DatePickerDialog(
                    itemView.getContext(),
                    (DatePicker datePicker1, final int year, final int month, final int day) -> {
                        // The dialog reports a 0-based month, which is converted back before
                        // formatting and storing.
                        view.setValue(AppUtils.formatDate(day, month + 1, year));

                        SimpleDate pickedDate = new SimpleDate(day, month + 1, year);

                        if (fromStartDate) {
                            listener.setEndDate(pickedDate);
                        } else {
                            listener.setStartDate(pickedDate);
                        }
                    },
                    date.getYear(),
                    date.getMonth() - 1,
                    date.getDay()
            );

            DatePicker picker = datePicker.getDatePicker();
            // The lower bound starts at one second before now.
            long currentDateTimestamp = System.currentTimeMillis() - 1000;

            picker.setMinDate(currentDateTimestamp);
            // The start picker cannot go past a stored end date, but only while that end date is
            // still in the future.
            if (fromStartDate) {
                if (listener.getEndDate() != null &&
                        listener.getEndDate().getDateInMilliSec() > currentDateTimestamp) {
                    picker.setMaxDate(listener.getEndDate().getDateInMilliSec());
                }
            }

            // Limit the earliest selectable date to the current day, or to a future start date
            // for the end picker
            if (listener.getStartDate() != null) {
                // Whenever a start date exists, this bound replaces the one set above. The end
                // picker then starts at a future start date, so a start ten days ahead makes the
                // days before it unselectable. In every other case the bound is SimpleDate's
                // current date.
                DateTime startDate = new DateTime(listener.getStartDate().getDateInMilliSec());
                DateTime currentDate = new DateTime(currentDateTimestamp);
                // Compares the full instant, so the year is taken into account.
                if (!fromStartDate && startDate.isAfter(currentDate)) {
                    picker.setMinDate(startDate.getMillis());
                } else {
                    picker.setMinDate(SimpleDate.getCurrentDate().getDateInMilliSec());
                }
            }

            datePicker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each box only when the listener has that date. On every bind it then reattaches both
     * pickers with the current listener.
     */
    private void bindDates(final DateRangeListener listener)
    {
        SimpleDate startDate = listener.getStartDate();
        SimpleDate endDate = listener.getEndDate();

        if ( startDate != null ) {
            startDateBox.setValue(
                    AppUtils.formatDate(
                            startDate.getDay(),
                            startDate.getMonth(),
                            startDate.getYear()
                    )
            );
        }

        if ( endDate != null ) {
            endDateBox.setValue(
                    AppUtils.formatDate(
                            endDate.getDay(),
                            endDate.getMonth(),
                            endDate.getYear()
                    )
            );
        }

        startDateBox.setOnClickListener(v -> pickDate(startDateBox, listener, true));
        endDateBox.setOnClickListener(v -> pickDate(endDateBox, listener, false));
    }

    /**
     * The arrow points up for the open position and down for all others.
     */
    private void bindHeader(
            final WeekDayData data,
            final int position,
            final int currentlyOpen
    )
    {
        this.dayNameView.setText(data.getTitle());
        this.arrowIcon.setImageResource(
                position == currentlyOpen ? R.drawable.v_carrot_up_24 :
                                            R.drawable.v_carrot_down_24);
    }

    public void bind(
            final WeekDayData data,
            final int position,
            final DateRangeListener listener,
            final int currentlyOpen
    )
    {
        // Only position 0 binds the dates, and it returns before the header, so data is never read
        // for that row.
        boolean first = position == 0;
        parentOneView.setVisibility(first ? View.VISIBLE : View.GONE);
        parentOthersView.setVisibility(first ? View.GONE : View.VISIBLE);

        if ( first ) {
            bindDates(listener);

            return;
        }

        bindHeader(data, position, currentlyOpen);
    }
}
