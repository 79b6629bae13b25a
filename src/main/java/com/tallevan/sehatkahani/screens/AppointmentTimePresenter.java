/*
 * Drives the booking form for one time slot inside a BookAppointmentFragment host, to which every
 * field and action is delegated. bindViews fills the start and end times from the ScheduleSlots
 * and wires a spinner adapter that reports back through onCaseSelected. Turning on the follow-up
 * switch asks the host for cases, which arrive through showCases or showCaseDialog. Those paths,
 * and the spinner, set selectedCaseId. Booking validates the description, locks the form and calls
 * the host. The host answers with onBookingError, which unlocks the form, or onBookingSuccess,
 * which finishes the activity.
 */
package com.tallevan.sehatkahani.screens;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.adapters.CaseSpinnerAdapter;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.ScheduleSlots;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.fragments.BookAppointmentFragment;
import com.tallevan.sehatkahani.listeners.CaseWiseSelectionListener;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class AppointmentTimePresenter extends BaseFragment implements CaseWiseSelectionListener {

    private TextInputLayout descriptionLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button bookButton;
    private Button cancelButton;
    private FrameLayout loadingLayout;
    private Switch followUpSwitch;
    private LinearLayout caseLayout;
    /**
     * Case id sent with the booking. It is null when no follow-up case is chosen, and it is
     * cleared whenever the follow-up switch is turned off.
     */
    public String selectedCaseId;
    private Spinner caseSpinner;
    private CaseSpinnerAdapter caseAdapter;
    private ScheduleSlots scheduleSlots;
    /**
     * Backing list shared with caseAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<CaseWiseData> cases = new ArrayList<>();

    public AppointmentTimePresenter(BaseView host, ScheduleSlots scheduleSlots) {
        super(host);
        this.scheduleSlots = scheduleSlots;
    }

    private void openCaseList() {
        ((BookAppointmentFragment)host).loadCasesWithEmptyOption();
    }

    android.widget.TextView caseNumberView;
    /**
     * The spinner and its case row start invisible and are only shown by showCases. The time
     * labels stay unset when no ScheduleSlots was given.
     */
    private void bindViews() {
        descriptionLayout = (TextInputLayout) findView(R.id.tilDescription);
        startTimeView = (TextView) findView(R.id.txt_StartTime);
        endTimeView = (TextView) findView(R.id.txt_EndTime);
        bookButton = (Button) findView(R.id.btn_Book);
        cancelButton = (Button) findView(R.id.btn_Cancel);
        loadingLayout = (FrameLayout) findView(R.id.framelayout_loading);
        caseSpinner = (Spinner) findView(R.id.simpleSpinner);
        caseSpinner.setVisibility(View.INVISIBLE);
        ImageButton caseSelectButton= (ImageButton) findView(R.id.caseselect);
        caseNumberView = (android.widget.TextView) findView(R.id.click_caseno);
        caseAdapter = new CaseSpinnerAdapter(getHostActivity(), cases, this);
        caseSpinner.setAdapter(caseAdapter);
        caseLayout = (LinearLayout) findView(R.id.spinnercase);
        caseLayout .setVisibility(View.INVISIBLE);
        followUpSwitch = (Switch) findView(R.id.swithch_followup);
        if (scheduleSlots != null) {
            startTimeView.setText(new SimpleTime(scheduleSlots.getTimeStart()).toString());
            endTimeView.setText(new SimpleTime(scheduleSlots.getTimeEnd()).toString());
        }

    }

    private boolean isDescriptionValid() {
        return FormValidators.validateRequired(descriptionLayout);
    }

    // The back key closes the booking fragment instead of the activity.
    private void setupBackHandler() {
        // The root view must be focusable and focused to receive key events at all; otherwise this
        // key listener would never see the back key.
        getRootView2().setFocusableInTouchMode(true);
        getRootView2().requestFocus();
        getRootView2().setOnKeyListener((view, keyCode, keyEvent) -> {
                // Reacts only on key release, so one back press runs the fragment transaction once
                // rather than on both down and up.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove((BookAppointmentFragment) host);
                    transaction.commit();
                    getHostActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
        });
    }

    @Override
    public void onCaseSelected(CaseWiseData caseWiseData) {
        if (host instanceof BookAppointmentFragment) {
            ((BookAppointmentFragment) host).notifyBookingActivity(caseWiseData.getId());
            ViewGroup parent = (ViewGroup) caseSpinner.getParent();
            ViewGroup.LayoutParams layoutParams = caseSpinner.getLayoutParams();
            parent.removeView(caseSpinner);
            parent.addView(caseSpinner);
            caseSpinner.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the first case whose case number equals the given text, or null when none matches.
     */
    CaseWiseData findCaseByNumber(String caseNumberText) {
        for (CaseWiseData cs : cases) {
            if (cs.getCaseNumber().equals(caseNumberText)) {
                return cs;
            }
        }
        return null;
    }

    /**
     * Undoes the lock applied by the book button so the user can retry, then shows the error
     * message.
     */
    public void onBookingError(String message) {
        loadingLayout.setVisibility(View.GONE);
        bookButton.setEnabled(true);
        descriptionLayout.setEnabled(true);
        showShortToast(message);
    }

    public void onBookingSuccess() {
        loadingLayout.setVisibility(View.GONE);
        // Finishing the activity closes the whole booking flow, not just this fragment.
        showShortToast(getString2(R.string.appointment_booked));
            getHostActivity().finish();
    }

    public void showCases(List<CaseWiseData> caseWiseData) {
        cases.clear();
        // A list with exactly one entry is treated as having no follow-up case. Unchecking the
        // switch also fires its listener, which clears selectedCaseId and hides the case row. An
        // empty list goes to the else branch and shows an empty case row.
        if (caseWiseData.size() == 1) {
            caseLayout.setVisibility(View.INVISIBLE);
            followUpSwitch.setChecked(false);
            showShortToast("No follow up found");
        } else {
            cases.addAll(caseWiseData);
            caseAdapter.notifyDataSetChanged();
            caseLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showCaseDialog(ArrayList<CaseWiseData> data) {
        DialogUtils.showSelectionDialog(getHostActivity(), data, R.string.selectcase, new DialogUtils.StringSelectionListener() {
            @Override
            public void onSelected(String text) {
                CaseWiseData cs = findCaseByNumber(text);
                ((BookAppointmentFragment) host).notifyBookingActivity(cs.getId());
            }

            @Override
            public void onHighlighted(String text) {
                // Highlighting a case number updates selectedCaseId and the label right away. If
                // no case matches, the exception is swallowed and the previous selection stays.
                try {
                    selectedCaseId = findCaseByNumber(text).getId();
                    caseNumberView.setText(text);
                }catch (Exception ex) {

                }
            }
        });
    }

    @Override
    protected void onPrepare() {
        bindViews();
    }

    @Override
    protected void onLoadContent() {

        bookButton.setOnClickListener(v -> {
            // The button, description and loading overlay stay locked until the host calls
            // onBookingError or the activity finishes on success.
            if (isDescriptionValid()) {
                bookButton.setEnabled(false);
                descriptionLayout.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);
                ((BookAppointmentFragment) host).bookAppointment(
                        descriptionLayout.getValueForValidator().trim(),
                        selectedCaseId
                );
            }
        });

        cancelButton.setOnClickListener(v -> {
            FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove((BookAppointmentFragment) host);
            transaction.commit();
            getHostActivity().getSupportFragmentManager().popBackStack();
        });

        followUpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the switch only requests the case list; the case row appears later,
                // when the host delivers cases to showCases.
                if (isChecked) {
                    openCaseList();
                } else {
                    selectedCaseId = null;
                    caseLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        caseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder entry equal to CaseWiseData.empty() is ignored, so choosing it
                // keeps any earlier selection.
                if (!cases.get(i).equals(CaseWiseData.empty())) {
                    selectedCaseId = cases.get(i).getId();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        caseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BookAppointmentFragment) host).loadCases();
            }
        });
        // Installed last, after all views are bound, because it needs the root view to take focus.
        setupBackHandler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_appointment_available_time;
    }
}
