/*
 * Shows a tabbed pager of appointment lists for a case-list host and lets the user pick a case
 * whose id filters the tabs. The view works only inside a CaseListFragment host. It asks the host
 * to refresh and fetch cases, builds its pager on the host's child fragment manager, and shares
 * the chosen case id through the host's caseId field. As TextProvider it gives the adapter that id
 * through getText, and formatText turns an id back into its case number.
 */
package com.tallevan.sehatkahani.screens;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.adapters.AppointmentPagerAdapter;
import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.fragments.AppointmentListFragment;
import com.tallevan.sehatkahani.fragments.CaseListFragment;
import com.tallevan.sehatkahani.callbacks.TextProvider;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.google.android.material.tabs.TabLayout;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class AppointmentView extends BaseFragment implements TextProvider {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Id of the case last chosen in the picker; the same value is copied into the host's caseId.
     */
    String selectedCaseId;

    /**
     * Cases that formatText searches to map ids to case numbers; setCases replaces the whole list.
     */
    List<CaseWiseData> caseList = new ArrayList<>();

    public AppointmentView(BaseView view) {
        super(view);
    }

    private void findViews() {
        tabLayout =  rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);

        ((CaseListFragment) host).refreshCases();

    }

    private void setupPager(ViewPager pager) {
        // Pages are nested in the host's child fragment manager; this view is passed as the
        // TextProvider so pages can read the current case id.
        AppointmentPagerAdapter adapter = new AppointmentPagerAdapter(((CaseListFragment)host).getChildFragmentManager(), getHostActivity(),this);

        pager.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search_doctor, menu);

        // The custom action view gets its own click listener, which asks the host to fetch cases
        // with true.
        menu.findItem(R.id.action_custom_button).getActionView().setOnClickListener((View v) -> {
                (( CaseListFragment)  host).fetchCases(true);
        });
    }

    public void applySearch(String query) {
        // Every tab made so far gets the filter; tabs made later read it from the host's caseId.
        for (Fragment tab : ((CaseListFragment) host).getChildFragmentManager().getFragments()) {
            if (tab instanceof AppointmentListFragment) {
                ((AppointmentListFragment) tab).applyFilter(query);
            }
        }
    }

    /**
     * Shows the cases by case number in a searchable dialog; the chosen index maps back to the
     * same position in caseWiseData because the labels were built in that order.
     */
    public void showCasePicker(ArrayList<CaseWiseData> caseWiseData, boolean initialPageLoad) {

        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < caseWiseData.size(); i++) {
            list.add(caseWiseData.get(i).getCaseNumber());
        }
        DialogUtils.showSearchableListDialog(getHostActivity(), list, R.string.selectcase, selectedIndex -> {
            CaseWiseData selectedSlot = caseWiseData.get(selectedIndex);
            // The placeholder equal to CaseWiseData.empty() is ignored, so picking it leaves the
            // current id and filters unchanged.
            if (!selectedSlot.equals(CaseWiseData.empty())) {
                selectedCaseId=selectedSlot.getId();
                ((CaseListFragment) host).caseId = selectedCaseId;
                applySearch(selectedCaseId);
            }
        });
    }

    public void setCases(ArrayList<CaseWiseData> caseList) {
        this.caseList = caseList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_appointment_fragment;
    }

    @Override
    protected void onLoadContent() {

    }


    @Override
    public void onPrepare() {
        findViews();
        setupPager(viewPager);
        // Runs after setupPager so the tab layout can build its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public String getText() {
        return  ((CaseListFragment)host).caseId;
    }

    @Override
    public String formatText(String value) {


        // Linear search by id where the first match wins; an unknown id or an empty list gives "".
        for (int i = 0; i < caseList.size(); i++) {

            if (caseList.get(i).getId().equals(value))
            return caseList.get(i).getCaseNumber();

            }

        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
