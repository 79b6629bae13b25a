/*
 * Lists roster entries passed in the host activity's intent and lets the user pick entries to
 * delete. onPrepare finds the views and copies the "extraRoastersData" parcelable list into the
 * adapter. onLoadContent wires the buttons. Delete sends the adapter's selected days to the host
 * activity, or shows a toast when nothing is selected.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.activities.DeleteRoasterScheduleActivity;
import com.tallevan.sehatkahani.adapters.RoasterAdapter;
import com.tallevan.sehatkahani.components.ImageButton;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.view.BaseView;

import java.util.ArrayList;

public class DeleteRoasterView extends BaseFragment implements View.OnClickListener {

    private ImageButton closeButton;
    private Button submitButton;
    private RecyclerView recyclerView;
    /**
     * Created with the field so that its items list exists before onPrepare adds to it.
     */
    private RoasterAdapter adapter = new RoasterAdapter();

    public DeleteRoasterView(BaseView host) {
        super(host);
    }

    @Override
    protected void onPrepare() {
        findViews();
        if (getDeleteActivity() != null) {
            // Without this extra the list stays empty.
            if (getDeleteActivity().getIntent().hasExtra("extraRoastersData")) {
                ArrayList roastersList = getDeleteActivity().getIntent().getParcelableArrayListExtra("extraRoastersData");
                adapter.items.addAll(roastersList);
            }
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                // An empty selection never reaches the activity; the user is asked to pick an item
                // instead.
                if (adapter.selectedDays.size() > 0) {
                    if (getDeleteActivity() != null) {
                        getDeleteActivity().deleteRoasterSchedules(adapter.selectedDays);
                    }
                } else {
                    showShortToast(R.string.select_item);
                }
                break;
            // Closing casts the host directly, without the instanceof check used elsewhere, so the
            // host must be a DeleteRoasterScheduleActivity.
            case R.id.imgBtn_close:
                ((DeleteRoasterScheduleActivity) host).closeScreen();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_delete_roaster_schedule_activity;
    }


    @Override
    protected void onLoadContent() {
        // Uses the buttons found in onPrepare, so it must run after onPrepare.
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private DeleteRoasterScheduleActivity getDeleteActivity() {
        // Returns null for any other host so that callers can skip the activity call.
        if (host instanceof DeleteRoasterScheduleActivity) {
            return (DeleteRoasterScheduleActivity) host;
        } else {
            return null;
        }
    }

    private void findViews() {
        closeButton = (ImageButton) findView(R.id.imgBtn_close);
        submitButton = (Button) findView(R.id.btnDelete);
        recyclerView = (RecyclerView) findView(R.id.rvRoasters);
    }
}
