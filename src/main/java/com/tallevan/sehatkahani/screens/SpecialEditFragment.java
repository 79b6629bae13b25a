/*
 * Shows a schedule's special edits and routes every change through the host, which must be a
 * CustomScheduleFragment for any of it to happen. A reload clears the adapter and asks the host to
 * load the custom schedule, which comes back through loadItems. Adding and editing open
 * SpecialEntryActivity for result with request code 29, and a matching OK result reloads the list.
 * Deleting asks for confirmation and passes the item to the host's saveCustomSchedule; removeItem
 * drops an entry from the view.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.activities.SpecialEntryActivity;
import com.tallevan.sehatkahani.adapters.SpecialEditAdapter;
import com.tallevan.sehatkahani.callbacks.SpecialEditListener;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.fragments.CustomScheduleFragment;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SpecialEditFragment extends BaseFragment implements SpecialEditListener {
    /**
     * Created with the field, so it exists before onPrepare attaches it; this class reads and
     * changes its items list directly.
     */
    private SpecialEditAdapter adapter = new SpecialEditAdapter(this);
    private RecyclerView recyclerView;
    private View addButton;
    private View emptyText;

    public SpecialEditFragment(BaseView host) { super(host); }

    private void reloadList() {
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        if (getParentFragment() != null) getParentFragment().loadCustomSchedule();
    }

    /**
     * Returns null for any other host, and each host call in this class is then skipped.
     */
    private CustomScheduleFragment getParentFragment() {
        if (host instanceof CustomScheduleFragment) return (CustomScheduleFragment) host;
        return null;
    }

    private void initViews() {
        recyclerView = findView(R.id.rvSpecialEdit);
        addButton = findView(R.id.fabAdd);
        emptyText = findView(R.id.tvNotFound);
        reloadList();
    }

    @Override protected int getLayoutId() { return R.layout.view_special_edit_fragment; }

    @Override protected int getProgressBarId() { return R.id.progressBar; }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 29 matches the add and edit launches, so only OK results from those trigger
        // a reload.
        if (requestCode == 29 && resultCode == Activity.RESULT_OK)
            reloadList();
    }

    @Override public void onSpecialEditSaved(SpecialEditData specialEditData) {
        if (getHostActivity() == null) return;
        Intent intent = new Intent(getHostActivity(), SpecialEntryActivity.class);
        intent.putExtra("extraSpecialEditData", specialEditData);
        if (getParentFragment() != null)
            getParentFragment().startActivityForResult(intent, 29);
    }

    /**
     * Adds one calendar day in the default time zone and keeps the local clock time. Across a
     * daylight-saving change the result can differ from millis by 23 or 25 hours instead of 24.
     */
    public long nextDayMillis(long millis) {
        Date date = new Date(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    @Override public void onSpecialEditDeleted(SpecialEditData specialEditData) {
        DialogUtils.showConfirmDialog(getHostActivity(), getString2(R.string.delete_special_edit), (dialog, which) -> {
            if (getParentFragment() != null)
                getParentFragment().saveCustomSchedule(specialEditData);
        });
    }

    public void removeItem(SpecialEditData deletedItem) {
        // indexOf relies on SpecialEditData equality, so deletedItem must equal an element in the
        // list.
        int position = adapter.items.indexOf(deletedItem);
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        emptyText.setVisibility(adapter.items.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds the shown list from the loaded entries, splitting each available slot that
     * DateTimeUtils.exceedsDay flags into two entries.
     */
    public void loadItems(List<SpecialEditData> specialEditDataList) {
        try {
            SpecialEditData slotToAdd;
            List<SpecialEditData> list = new ArrayList<>();
            for (SpecialEditData specialEdit : specialEditDataList) {
                // Unavailable entries, and available ones that stay within their day, are kept
                // unchanged.
                if (!specialEdit.isAvailable()) {
                    list.add(specialEdit);
                } else if (DateTimeUtils.exceedsDay(specialEdit.getTimeStart(), specialEdit.getDuration(), specialEdit.getConsultationCount())) {
                    // Split the slot into the part on this day and the part continuing on the next day
                    slotToAdd = new SpecialEditData(specialEdit.getDateStart(), specialEdit.getDateEnd(), specialEdit.getTimeStart(), specialEdit.getDuration(), specialEdit.getConsultationCount(), specialEdit.getTimeEnd());
                    // The continuation copy gets the original cluster id with a "-" prefix, so
                    // "12" becomes "-12".
                    slotToAdd.setClusterId("-".concat(specialEdit.getClusterId()));
                    slotToAdd.setTimeEnd(DateTimeUtils.toUtcMinuteOfDayFromZone(specialEdit.getTimeEnd()));
                    HashMap<String, Integer> slots = DateTimeUtils.computeSlots(specialEdit.getTimeStart(), specialEdit.getDuration(), specialEdit.getConsultationCount());
                    // The original keeps only this day's part, with its end time and count from
                    // computeSlots. The copy starts at computeSlots' timeStart, with both dates
                    // moved one day later and totalConsultationCount as its count.
                    specialEdit.setTimeEnd(DateTimeUtils.toUtcMinuteOfDayFromZone(slots.get("timeEnd")));
                    specialEdit.setConsultationCount(slots.get("consultationCount"));
                    slotToAdd.setTimeStart(DateTimeUtils.toUtcMinuteOfDayFromZone(slots.get("timeStart")));
                    slotToAdd.setDateStart(nextDayMillis(slotToAdd.getDateStart()));
                    slotToAdd.setDateEnd(nextDayMillis(slotToAdd.getDateEnd()));
                    slotToAdd.setConsultationCount(slots.get("totalConsultationCount"));
                    // Either half is dropped when its consultation count is not positive.
                    if (specialEdit.getConsultationCount() > 0) list.add(specialEdit);
                    if (slotToAdd.getConsultationCount() > 0) list.add(slotToAdd);
                } else {
                    list.add(specialEdit);
                }
            }
            // The session preferences get their own copy of the new list, and the adapter adds the
            // same entries. Any exception in this method shows the generic error toast instead.
            SessionPreferences.getInstance().setSpecialEditData(new ArrayList<>(list));
            emptyText.setVisibility(list.size() == 0 ? View.VISIBLE : View.INVISIBLE);
            adapter.items.addAll(new ArrayList<>(list));
            adapter.notifyDataSetChanged();
        } catch (Exception e) { showShortToast(getString2(R.string.error_message)); }
    }

    @Override protected void onPrepare() {
        initViews();
        recyclerView.setAdapter(adapter);
    }

    @Override public void hideLoading() {
        super.hideLoading();
        // Hides the empty message whenever loading ends; loadItems or removeItem sets it again.
        emptyText.setVisibility(View.INVISIBLE);
    }

    @Override protected void onLoadContent() {
        addButton.setOnClickListener(v -> {
            if (getParentFragment() != null)
                getParentFragment().openActivityForResult(SpecialEntryActivity.class, 29);
        });
    }
}
