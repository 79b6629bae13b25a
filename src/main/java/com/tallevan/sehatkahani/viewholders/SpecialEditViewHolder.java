/*
 * Binds one special schedule entry, always showing the from and to dates. When the entry is
 * available it also shows the start time, end time, duration and consultation count; otherwise it
 * shows an unavailable notice. The edit and delete icons report the bound entry back through the
 * SpecialEditListener given at construction.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.sehatkahani.callbacks.SpecialEditListener;
import com.tallevan.sehatkahani.components.RedTitleValueView;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import app.ui.holder.BindableViewHolder;

import java.util.Locale;

public class SpecialEditViewHolder extends BindableViewHolder<SpecialEditData> {
    private final SpecialEditListener listener;
    private TextView startDateView;
    private TextView endDateView;
    private RedTitleValueView startTimeView;
    private RedTitleValueView endTimeView;
    private RedTitleValueView durationView;
    private RedTitleValueView consultationView;
    private ImageView editButton;
    private ImageView deleteButton;
    private View unavailableView;

    public SpecialEditViewHolder(ViewGroup parent, SpecialEditListener listener) {
        super(parent, R.layout.vh_special_edit);
        this.listener = listener;
    }

    @Override
    protected void setupViews(View itemView) {
        startTimeView = itemView.findViewById(R.id.rtvStartTime);
        endTimeView = itemView.findViewById(R.id.rtvEndTime);
        durationView = itemView.findViewById(R.id.rtvDuration);
        consultationView = itemView.findViewById(R.id.rtvConsultation);
        startDateView = itemView.findViewById(R.id.tvStartDate);
        endDateView = itemView.findViewById(R.id.tvEndDate);
        deleteButton = itemView.findViewById(R.id.ivDelete);
        editButton = itemView.findViewById(R.id.ivEdit);
        unavailableView = itemView.findViewById(R.id.tvUnAvailable);
    }

    @Override
    public void bind(final SpecialEditData data) {
        // Both dates use SimpleDate's slash form inside the localized from/to format strings,
        // formatted with the default locale.
        startDateView.setText(String.format(AppUtils.getString(R.string.from_format),
                new SimpleDate(data.getDateStart()).getSlashDate()));
        endDateView.setText(String.format(AppUtils.getString(R.string.to_format),
                new SimpleDate(data.getDateEnd()).getSlashDate()));
        // Value texts are written only for available entries. Unavailable rows keep whatever text
        // a recycled row held, but those views are hidden below.
        if (data.isAvailable()) {
            // getTimeStart and getTimeEnd are unboxed with intValue, so a null time on an
            // available entry throws NullPointerException.
            startTimeView.getTvValue().setText(new SimpleTime(data.getTimeStart().intValue()).toString());
            endTimeView.getTvValue().setText(new SimpleTime(data.getTimeEnd().intValue()).toString());
            durationView.getTvValue().setText(String.format(
                    Locale.getDefault(),
                    AppUtils.getString(R.string.min_format),
                    data.getDuration()));
            consultationView.getTvValue().setText(String.valueOf(data.getConsultationCount()));
        }
        // INVISIBLE rather than GONE keeps each hidden view's space, so available and unavailable
        // rows keep the same layout size.
        unavailableView.setVisibility(data.isAvailable() ? View.INVISIBLE : View.VISIBLE);
        startTimeView.setVisibility(data.isAvailable() ? View.VISIBLE : View.INVISIBLE);
        endTimeView.setVisibility(data.isAvailable() ? View.VISIBLE : View.INVISIBLE);
        durationView.setVisibility(data.isAvailable() ? View.VISIBLE : View.INVISIBLE);
        consultationView.setVisibility(data.isAvailable() ? View.VISIBLE : View.INVISIBLE);

        // Listeners are set on every bind and capture the final data parameter, so a recycled row
        // reports the entry it currently shows.
        editButton.setOnClickListener(view -> listener.onSpecialEditSaved(data));
        deleteButton.setOnClickListener(view -> listener.onSpecialEditDeleted(data));
    }
}
