/*
 * Shows the user's cases in a list and, when the adapter reports a case through onCaseDeleted,
 * opens a modal dialog where that case can be closed with a yes/no answer and an optional comment.
 * The host must be a CaseManagementFragment, since most calls cast to it without a check.
 * onPrepare builds the list and dialog and then asks the host to load cases, which reach the
 * adapter through setCases. showCasePicker offers a searchable list of case numbers plus a
 * new-case entry. The dialog's close, submit and picker paths all dismiss it and clear the comment
 * field.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.CaseTabAdapter;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.fragments.CaseManagementFragment;
import com.tallevan.sehatkahani.listeners.CaseWiseActionListener;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class CaseTabFragment extends BaseFragment implements CaseWiseActionListener {

    RecyclerView caseList;
    List<CaseWiseData> cases = new ArrayList<>();
    CaseTabAdapter adapter;
    LinearLayoutManager layoutManager;
    Dialog dialog;
    ImageButton closeButton;
    RadioButton noRadio;
    RadioButton yesRadio;
    RadioGroup radioGroup;
    TextInputLayout commentLayout;
    TextView caseNumberView;
    Button submitButton;
    /**
     * Set by the radio listener to "yes" or "no"; submit acts only on these two values and puts it
     * back to "no" after closing a case.
     */
    String answer = "no";
    /**
     * comment is refreshed from the field only when selectedCaseId is non-null, so otherwise
     * closeCase receives the previous value, which may be null.
     */
    String comment,selectedCaseId;
    ImageButton editButton;


    View dialogView;

    public CaseTabFragment(BaseView host) {
        super(host);

        ArrayList<CaseWiseData> caseWiseData =new ArrayList<>();
    }

    /**
     * The stored flag equals "newcase" until the picker creates a new case, after which
     * showCasePicker saves "alreadycreated".
     */
    public String getSessionValue() {
        return AppPreferences.getNewCase();
    }


    /**
     * The host builds the case list and returns it through setCases, so this is called on every
     * prepare and resume.
     */
    private void reloadCases() {

        ((CaseManagementFragment) host).loadUserCases();
    }

    /**
     * Must run before onLoadContent, which attaches listeners to the views found here, and before
     * setCases, which needs the adapter.
     */
    private void initDialog() {

        // The adapter keeps the same cases list that setCases refills, and it reports clicks back
        // to this fragment.
        adapter = new CaseTabAdapter(cases, this);
        caseList = findView(R.id.recyclerviewcase_tab_fragment);
        layoutManager = new LinearLayoutManager(getHostActivity());
        caseList.setLayoutManager(layoutManager);
        caseList.setAdapter(adapter);

        dialog = new Dialog(((CaseManagementFragment) host).requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel turned off, back presses and outside touches leave the dialog open, so only
        // the close, submit and picker paths dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_currentcase_tab_dialog);
        closeButton = dialog.findViewById(R.id.imgBtn_close);

        yesRadio = dialog.findViewById(R.id.radio_yes);
        noRadio = dialog.findViewById(R.id.radio_no);
        RadioButton dummyBtn = dialog.findViewById(R.id.dummy);
        radioGroup = dialog.findViewById(R.id.radioGroup);


        commentLayout = dialog.findViewById(R.id.tilComment);
        caseNumberView = dialog.findViewById(R.id.click_caseno);
        submitButton = dialog.findViewById(R.id.btnsubmit);
        editButton = dialog.findViewById(R.id.caseupdateedit);
        dialogView = dialog.findViewById(R.id.viewdialog);
    }

    /**
     * Opens the dialog for the first case; an empty list throws IndexOutOfBoundsException.
     */
    public void selectFirstCase() {
        onCaseDeleted(cases.get(0));
    }

    /**
     * Copies into the list the adapter already holds instead of replacing the reference, so
     * notifyDataSetChanged shows the new rows.
     */
    public void setCases(ArrayList<CaseWiseData> cases) {
        this.cases.clear();
        this.cases.addAll(cases);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The caller's list is changed: a new-case entry is appended so that its position in the
     * picker maps straight back to an element.
     */
    public void showCasePicker(ArrayList<CaseWiseData> cases) {
        // The flag is read once, before the dialog opens, so the picker callback uses the value
        // from when the picker was shown.
        String newCase = getSessionValue();
        cases.add(CaseWiseData.newCase());

        ArrayList<String> caseTitle = new ArrayList<>();
        for (int index = 0; index < cases.size(); index++) {
            caseTitle.add(cases.get(index).getCaseNumber());
        }

        DialogUtils.showSearchableListDialog(getHostActivity(), caseTitle, R.string.selectcase, which -> {

            CaseWiseData cs = cases.get(which);
            // Entries equal to CaseWiseData.empty() are ignored and leave the dialog open.
            if (!cs.equals(CaseWiseData.empty())) {
                if (CaseWiseData.newCase().equals(cs)) {
                    // Only the first pick of the new-case entry creates a case; once the flag is
                    // saved, later picks just dismiss.
                    if (newCase.equals("newcase")) {
                        dialog.dismiss();
                        ((CaseManagementFragment) host).createCase(null);
                        AppPreferences.saveNewCase("alreadycreated");
                    } else {
                        dialog.dismiss();
                    }
                } else {

                    dialog.dismiss();
                    ((CaseManagementFragment) host).createCase(cs);
                    // Cleared so the next dialog opening starts with an empty comment.
                    commentLayout.getEditText().setText("");
                }
            }


        });
    }

    @Override
    public void onCaseSaved(CaseWiseData caseWiseData) {
        if (host instanceof CaseManagementFragment) {
            ((CaseManagementFragment) host).sendMessage(caseWiseData.getId());
        }
    }


    @Override
    protected void onPrepare() {
        initDialog();

        reloadCases();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadCases();
    }

    @Override
    protected void onLoadContent() {

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.radio_yes) {
                answer = "yes";
                yesRadio.setChecked(true);
            } else if (checkedId == R.id.radio_no) {
                AppLogger.logDebug("No", "No");
                noRadio.setChecked(true);
                answer = "no";
            }
        });



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (answer.equals("yes")) {

                    if(selectedCaseId!=null)
                    {
                         comment = String.valueOf(commentLayout.getEditText().getText());
                    }

                    ((CaseManagementFragment) host).closeCase(selectedCaseId, comment);

                    // Checking the dummy button clears the visible yes/no choice without firing
                    // either branch of the radio listener.
                    radioGroup.check(R.id.dummy);
                    answer = "no";
                    dialog.dismiss();
                    commentLayout.getEditText().setText("");
                } else if (answer.equals("no")) {
                    yesRadio.setChecked(false);
                    noRadio.setChecked(false);
                    dialog.dismiss();
                    commentLayout.getEditText().setText("");

                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                commentLayout.getEditText().setText("");

            }
        });

        //Edit button click event
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CaseManagementFragment) host).refreshCases();


            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_case_tab_fragment;
    }

    //Open the dialog box of currentcase tab
    @Override
    public void onCaseDeleted(CaseWiseData data) {

        // Remembered for the submit button, which closes this id.
        selectedCaseId = data.getId();

        CaseWiseData selectedCase = ((CaseManagementFragment) host).getSelectedCase();

        // The edit button shows only for a "-1" id when the host has no selection, or for the
        // host's selected case. For example, with host case "12" selected, tapping "12" shows edit
        // and tapping "15" hides it.
        if (selectedCase == null) {
            String value = data.getId();
            // This branch leaves the visibility of caseNumberView and dialogView as the last
            // opening set it.
            if (value.equals("-1")) {
                editButton.setVisibility(View.VISIBLE);
                caseNumberView.setText("Assign or Create New Case");

            } else {
                caseNumberView.setText(data.getCaseNumber());
                editButton.setVisibility(View.INVISIBLE);
                caseNumberView.setVisibility(View.VISIBLE);
                dialogView.setVisibility(View.VISIBLE);
            }
        } else if (selectedCase.getId().equals(data.getId())) {
            caseNumberView.setText(data.getCaseNumber());
            caseNumberView.setVisibility(View.VISIBLE);
            dialogView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);

        } else if (!selectedCase.getId().equals(data.getId())) {
            caseNumberView.setText(data.getCaseNumber());
            caseNumberView.setVisibility(View.VISIBLE);
            dialogView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.INVISIBLE);

        }
        dialog.show();


    }

}
