/*
 * Doctor search list shown inside a DoctorSearchFragment host, which makes the network calls and
 * feeds results back through showDoctors, updateOnlineStatus and setLookupData. The screen keeps
 * one search mode at a time: a saved filter bundle, a speciality, an expertise, favourites, or the
 * name typed in the filter box. resetSearch clears every mode and the list before a new mode is
 * set. onFooterVisible is the single paging entry point: page 0, which pull-to-refresh and the
 * online-only checkbox also send, empties the list, and the mode fields pick which host call loads
 * the page. The filter box comes from the host activity's presenter in onAfterToolbar, which also
 * starts the first search.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.adapters.DoctorSearchAdapter;
import com.tallevan.sehatkahani.callbacks.FilterBoxProvider;
import com.tallevan.sehatkahani.components.CheckBox;
import com.tallevan.sehatkahani.components.FilterBoxView;
import com.tallevan.sehatkahani.entities.interfaces.CallResponseListener;
import com.tallevan.sehatkahani.entities.models.DoctorStatusData;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.entities.responses.DoctorStatusResponse;
import com.tallevan.sehatkahani.listeners.BundleListener;
import com.tallevan.sehatkahani.listeners.DoctorSearchListener;
import com.tallevan.sehatkahani.search.DoctorSearchFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import app.expandable.FooterRecyclerAdapter;
import app.util.CollectionUtils;
import app.view.BaseView;

import java.util.ArrayList;

public class DoctorSearchScreen extends BaseFragment implements FooterRecyclerAdapter.OnFooterVisibleListener, DoctorSearchListener, SwipeRefreshLayout.OnRefreshListener {

    private CheckBox onlineOnlyCheckBox;
    private ProgressBar progressBar;
    private DoctorSearchAdapter adapter;
    private RecyclerView recyclerView;
    private TextView notFoundText;
    private SwipeRefreshLayout swipeRefresh;
    private FilterBoxView filterBox;
    /**
     * At most one of specialityId, expertiseId, favoriteMode and savedFilterArgs is set at a time,
     * because each select method calls resetSearch before setting its own field.
     */
    private Long specialityId = null;
    private Long expertiseId = null;
    private boolean favoriteMode = false;
    private boolean showOverflowMenu = true;
    /**
     * The lookup lists are static, so once they are loaded they are shared by every instance of
     * this screen and are not requested again.
     */
    private static ArrayList<LookupData> specialityList;
    private static ArrayList<LookupData> symptomList;
    private static ArrayList<LookupData> expertiseList;
    /**
     * Non-null only after the filter dialog enabled a search; while it is set, paging goes to
     * loadAllDoctors ahead of every other mode.
     */
    private Bundle savedFilterArgs = null;
    private BundleListener filterListener;

    public DoctorSearchScreen(BaseView host) {
        super(host);
    }

    /**
     * Matches by id alone, so a doctor object that differs in its other fields still counts as
     * present.
     */
    private boolean containsDoctor(SearchDoctorData doctor, ArrayList<SearchDoctorData> doctors) {

        for (SearchDoctorData doc : doctors) {
            if (doc.getId().equals(doctor.getId()))
                return true;
        }

        return false;
    }

    private void selectSpeciality(long id) {
        // resetSearch nulls specialityId, so the id has to be assigned after it, not before.
        resetSearch();
        specialityId = id;
        filterBox.setType("typeDropDown");

        if (getDoctorsFragment() != null)
            getDoctorsFragment().searchBySpeciality(id, 0, onlineOnlyCheckBox.isChecked());
    }

    private void selectExpertise(long id) {
        resetSearch();
        filterBox.setType("typeDropDown");
        expertiseId = id;

        if (getDoctorsFragment() != null)
            getDoctorsFragment().searchBySymptom(id, 0, onlineOnlyCheckBox.isChecked());
    }

    private void selectFavorites() {
        resetSearch();
        favoriteMode = true;
        filterBox.setType("typeTitle");
        filterBox.setTitle(getString2(R.string.favorite_doctors));

        if (getDoctorsFragment() != null)
            getDoctorsFragment().loadFavouriteDoctors(0, onlineOnlyCheckBox.isChecked());
    }

    private com.tallevan.sehatkahani.fragments.DoctorSearchFragment getDoctorsFragment() {
        if (host instanceof com.tallevan.sehatkahani.fragments.DoctorSearchFragment)
            return (com.tallevan.sehatkahani.fragments.DoctorSearchFragment) host;

        return null;
    }

    private void bindViews() {
        onlineOnlyCheckBox = (CheckBox) findView(R.id.chkOnlineUser);
        recyclerView = (RecyclerView) findView(R.id.rvDoctors);
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.srlDoctors);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        notFoundText = (TextView) findView(R.id.tvNotFound);
        notFoundText.setText(getString2(R.string.no_result_found));
    }

    private void refreshOptionsMenu() {
        if (getHostActivity() != null)
            getHostActivity().invalidateOptionsMenu();
    }

    private void resetSearch() {
        savedFilterArgs = null;
        favoriteMode = false;
        specialityId = null;
        expertiseId = null;
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        adapter.setFooterEnabled(true);

        // Typing that reaches a length divisible by 3 keeps the keyboard open while searching, for
        // example 3 or 6 characters. Other lengths hide it, for example Enter pressed at 4
        // characters, and so does every mode change, since every other call path depends on the
        // current length in the same way.
        if (filterBox.getEtSearch().getText().length() % 3 != 0) {
            AppUtils.hideKeyboardFromActivity(getHostActivity());
        }
        notFoundText.setVisibility(View.INVISIBLE);
    }

    private void searchByText() {
        resetSearch();
        filterBox.setType("typeSearch");

        if (getDoctorsFragment() != null)
            getDoctorsFragment().searchByName(filterBox.getEtSearch().getText().toString(), 0, onlineOnlyCheckBox.isChecked());
    }

    private void updateDoctorFavourite(SearchDoctorData doctorData) {
        // The row to change is found by id, because the doctor returned by another screen is a
        // separate object.
        for (SearchDoctorData doctor : adapter.items) {
            if (doctor.getId().equals(doctorData.getId())) {

                int index = adapter.items.indexOf(doctor);

                if (index == -1)
                    return;

                // In favourites mode, a doctor who is no longer a favourite leaves the list; in
                // every other mode, only the heart state of the row changes.
                if (favoriteMode && !doctorData.isDoctorFavourite()) {
                    adapter.items.remove(index);
                    adapter.notifyItemRemoved(index);
                } else {
                    doctor.setDoctorFavourite(doctorData.isDoctorFavourite());
                    adapter.notifyItemChanged(index);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 29 returns an updated doctor, and requests 69 and 68 return a picked speciality
        // or expertise. The picked lookup starts a new search and becomes the filter box title.
        if (requestCode == 29 && resultCode == Activity.RESULT_OK && data != null) {
            SearchDoctorData searchDoctorData = data.getParcelableExtra("extraSearchDoctorData");

            if (searchDoctorData != null)
                updateDoctorFavourite(searchDoctorData);
        } else if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            LookupData lookupData = data.getParcelableExtra("extraLookupData");
            selectSpeciality(lookupData.getId());
            filterBox.setTitle(lookupData.toString());
            refreshOptionsMenu();
        } else if (requestCode == 68 && resultCode == Activity.RESULT_OK) {
            LookupData lookupData = data.getParcelableExtra("extraLookupData");
            selectExpertise(lookupData.getId());
            filterBox.setTitle(lookupData.toString());
            refreshOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // When the host's arguments turned the overflow off, no menu is inflated and the filter
        // button is absent.
        if(!showOverflowMenu)
            return;

        inflater.inflate(R.menu.menu_search_doctor, menu);

        MenuItem menuItem = menu.findItem(R.id.action_custom_button);
        View view = menuItem.getActionView();

        view.setOnClickListener(v -> {
            // While any of the three lookup lists is missing, this only requests all three.
            // setLookupData opens the filter dialog once the last one arrives, so a second tap is
            // not needed.
            if (expertiseList == null || symptomList == null || specialityList == null) {
                showShortToast("Please Wait...");
                v.setClickable(false);
                getDoctorsFragment().loadLookups("speciality");
                getDoctorsFragment().loadLookups("symptom");
                getDoctorsFragment().loadLookups("areaOfExpertise");
                v.setClickable(true);
            } else {
                DoctorSearchFragment fragmentManagerDialog = new DoctorSearchFragment();
                fragmentManagerDialog.setSearchData(specialityList, symptomList, expertiseList, filterListener);
                FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
                // Any dialog left under the tag dialog is removed in the same transaction, so only
                // one filter dialog is shown at a time.
                Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
                fragmentManagerDialog.show(transaction, "dialog");
            }
        });
    }

    public DoctorSearchAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_search_doctors_fragment;
    }

    @Override
    public String getSearchQuery() {
        // Only a speciality search has a query; the filter box title then holds the speciality
        // name set in onActivityResult.
        if (specialityId == null)
            return null;

        return filterBox.getTitle().toString();
    }

    @Override
    public void onDoctorSelected(SearchDoctorData doctor) {
        if (getDoctorsFragment() != null) {
            // The request asks for the opposite of the current state. The local flag is flipped
            // only in the success callback, so on failure the row keeps its old state and a toast
            // shows the error.
            getDoctorsFragment().markFavorite(doctor.getId(), !doctor.isDoctorFavourite(), new CallResponseListener() {

                @Override
                public void onCallResponseSuccess() {
                    doctor.setDoctorFavourite(!doctor.isDoctorFavourite());

                    int index = adapter.items.indexOf(doctor);

                    if (index != -1) {
                        // Removing the last favourite in favourites mode shows the not-found text,
                        // because no refresh follows.
                        if (favoriteMode && !doctor.isDoctorFavourite()) {
                            adapter.items.remove(index);
                            adapter.notifyItemRemoved(index);

                            if (adapter.items.isEmpty())
                                notFoundText.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyItemChanged(index);
                        }
                    }
                }

                @Override
                public void onCallResponseFail(String error) {
                    showShortToast(error);
                }
            });
        }
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void showDoctors(ArrayList<SearchDoctorData> list) {
        swipeRefresh.setRefreshing(false);
        // A page with fewer than 10 doctors, or an empty page, turns the footer off, so scrolling
        // to the end asks for no further page. For example, a page of 7 adds 7 rows and disables
        // paging.
        if (CollectionUtils.isCollectionEmpty(list) || list.size() < 10) {
            adapter.setFooterEnabled(false);
        }
        if (list != null)
            adapter.items.addAll(list);
        adapter.notifyDataSetChanged();
        // A null or empty page shows the not-found text, even when earlier pages already filled
        // the list.
        notFoundText.setVisibility(list != null && list.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Each list is rebuilt with a placeholder first entry with id 0, ahead of the fetched items.
     * The filter dialog opens only when all three lists are non-null.
     */
    public void setLookupData(ArrayList<LookupData> list, String speciality) {
        if(speciality.equals("speciality")) {
            specialityList = new ArrayList<>();
            specialityList.add(new LookupData(0L, -1L, "", "Select Speciality","Select Speciality"));
            specialityList.addAll(list);
        }
        else if(speciality.equals("symptom")) {
            symptomList = new ArrayList<>();
            symptomList.add(new LookupData(0L, -1L, "", "Select Symptoms","Select Symptoms"));
            symptomList.addAll(list);
        }
        else if(speciality.equals("areaOfExpertise")) {
            expertiseList = new ArrayList<>();
            expertiseList.add(new LookupData(0L, -1L, "", "Select Expertise","Select Symptoms"));
            expertiseList.addAll(list);
        }
        if(specialityList!=null && symptomList!=null && expertiseList!=null) {
            DoctorSearchFragment fragmentManagerDialog = new DoctorSearchFragment();
            fragmentManagerDialog.setSearchData(specialityList, symptomList, expertiseList, filterListener);
            FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.addToBackStack(null);
            fragmentManagerDialog.show(transaction, "dialog");
        }
    }

    /**
     * The host's status poll is merged into the current list. Online doctors not yet present,
     * judged by id, are appended. Doctors that appear in the status data get their availability,
     * instant-consultation setting and online flag updated. The doctors now offline are removed
     * only when the online-only box is checked. Any exception in this pass is printed and the list
     * is left as far as it got.
     */
    public void updateOnlineStatus(DoctorStatusResponse list) {
        try {
            if (adapter.items.size() > 0)
                notFoundText.setVisibility(View.INVISIBLE);
            if ((list.getData() != null && !CollectionUtils.isCollectionEmpty(list.getData().getOnlineDoctors()))) {
                if (adapter.items.isEmpty()) {
                    adapter.items.addAll(list.getData().getOnlineDoctors());
                } else {
                    for (SearchDoctorData doctorData : list.getData().getOnlineDoctors())
                        if (!containsDoctor(doctorData, adapter.items))
                            adapter.items.add(doctorData);
                }
            }

            ArrayList<SearchDoctorData> offLineDoctors = new ArrayList<>();

            // Doctors missing from the status data keep their old flags and are never put into the
            // offline list.
            if (list.getData() != null && list.getData().getDoctorStatus() != null)
            for (SearchDoctorData doctorData : adapter.items) {
                for (DoctorStatusData doctorStatusData : list.getData().getDoctorStatus()) {
                    if (doctorData.getId().equals(doctorStatusData.getId())) {
                        doctorData.setUserAvailable(doctorStatusData.getIsUserAvailable());
                        doctorData.getDoctorSettings().setInstantConsultation(doctorStatusData.getDoctorSettings().getInstantConsultation());
                        doctorData.setUserOnline(doctorStatusData.getIsUserOnline());
                        if (!doctorData.isUserOnline())
                            offLineDoctors.add(doctorData);
                        break;
                    }
                }
            }

            if (onlineOnlyCheckBox.isChecked())
                adapter.items.removeAll(offLineDoctors);

            adapter.notifyDataSetChanged();

            notFoundText.setVisibility(CollectionUtils.isCollectionEmpty(adapter.items) ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSearchQueryChanged(String query) {
        AppUtils.hideKeyboardFromActivity(getHostActivity());

        // host is cast without a type check here, unlike getDoctorsFragment.
        if (host != null)
            ((com.tallevan.sehatkahani.fragments.DoctorSearchFragment) host).createConsultation3(query);
    }

    /**
     * Prepare the Screen's standard layout and components.
     */
    @Override
    protected void onPrepare() {
        bindViews();

        if (getDoctorsFragment() != null)
            adapter = new DoctorSearchAdapter(this, getDoctorsFragment().isCovidDocs());
        else
            adapter = new DoctorSearchAdapter(this);

        adapter.setFooterEnabled(true);

        recyclerView.setAdapter(adapter);

        // Receives the filter dialog's bundle. When ENABLE SEARCH is true, the filters are copied
        // into the host fragment's fields and the first page of loadAllDoctors is requested. When
        // favourites are chosen, searchEnabled ends up false, but the load still runs with
        // favoritesOnly set.
        filterListener = bundle -> {
            com.tallevan.sehatkahani.fragments.DoctorSearchFragment fragmentManager = getDoctorsFragment();
            fragmentManager.searchEnabled = bundle.getBoolean("ENABLE SEARCH", false);

            if (fragmentManager.searchEnabled) {
                fragmentManager.specialtyFilter = bundle.getString("SPECIALTY", null);
                fragmentManager.symptomFilter = bundle.getString("SYMPTOM", null);
                fragmentManager.expertiseFilter = bundle.getString("EXPERTISE", null);
                fragmentManager.instantOnly = bundle.getBoolean("INSTANT", false);
                fragmentManager.appointmentOnly = bundle.getBoolean("APPOINTMENT", false);
                fragmentManager.favoritesOnly = bundle.getBoolean("FAVORITE", false);
                fragmentManager.searchEnabled = !fragmentManager.favoritesOnly;

                resetSearch();
                // The bundle is saved after resetSearch, because resetSearch clears
                // savedFilterArgs; onFooterVisible then pages with loadAllDoctors.
                savedFilterArgs = bundle;
                fragmentManager.loadAllDoctors(0, onlineOnlyCheckBox.isChecked());
            }

        };
    }

    /**
     * Prepare the items on the Toolbar.
     */
    @Override
    protected void onAfterToolbar() {
        if (getHostActivity() == null)
            return;

        // Without a FilterBoxProvider presenter, filterBox stays null and no listener, argument or
        // first search below is set up.
        if (getHostActivity().presenter instanceof FilterBoxProvider)
            filterBox = ((FilterBoxProvider) getHostActivity().presenter).getFilterBox();

        if (filterBox == null)
            return;

        filterBox.setOnTitleClickListener(view -> {
        });

        // Enter is consumed on both key down and key up, but the search runs only on key up, so
        // one press searches once.
        filterBox.getEtSearch().setOnKeyListener((view, key, keyEvent) -> {
            if (key == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    searchByText();
                return true;
            }
            return false;
        });

        filterBox.getEtSearch().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A search runs each time the text length becomes a multiple of 3, including 0.
                // For example, typing abcd searches at abc, and clearing the box searches again
                // with empty text.
                if (filterBox.getEtSearch().getText().length() % 3 == 0)
                    searchByText();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The host's arguments can start the screen in favourites mode, hide the overflow menu and
        // set the filter box type before the first search is chosen below.
        if (host instanceof com.tallevan.sehatkahani.fragments.base.BaseFragment) {
            Bundle bundle = ((com.tallevan.sehatkahani.fragments.base.BaseFragment) host).getArguments();
            if (bundle != null) {
                favoriteMode = bundle.getBoolean("extraDoctorIsFavorite", false);
                showOverflowMenu = bundle.getBoolean("extraShowOverFlow", true);
                filterBox.setType(bundle.getString("extraFilterType", "typeSearch"));
            }
        }

        if (specialityId != null)
            selectSpeciality(specialityId);
        else if (favoriteMode)
            selectFavorites();
        else
            searchByText();

    }

    /**
     * Prepare event handlers on the Screen.
     */
    @Override
    protected void onLoadContent() {
        adapter.setOnFooterVisibleListener(this);
        swipeRefresh.setOnRefreshListener(this);
        // Any change to the online-only box reloads from page 0 in the current mode.
        onlineOnlyCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onRefresh());
    }

    @Override
    public void onFooterVisible(int visibilityCount) {
        // A count of 0 starts over: the list is emptied and the footer is turned on again, which
        // also undoes a previous short page.
        if (visibilityCount == 0) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            adapter.setFooterEnabled(true);
        }

        if (getDoctorsFragment() != null) {
            // The branches follow the priority saved filters, then speciality, then expertise,
            // then favourites, then name text. Since resetSearch clears all but the last mode set,
            // normally only one of them applies.
            if (savedFilterArgs != null)
                getDoctorsFragment().loadAllDoctors(visibilityCount, onlineOnlyCheckBox.isChecked());
            else if (specialityId != null)
                getDoctorsFragment().searchBySpeciality(specialityId, visibilityCount, onlineOnlyCheckBox.isChecked());
            else if (expertiseId != null)
                getDoctorsFragment().searchBySymptom(expertiseId, visibilityCount, onlineOnlyCheckBox.isChecked());
            else if (favoriteMode)
                getDoctorsFragment().loadFavouriteDoctors(visibilityCount, onlineOnlyCheckBox.isChecked());
            else if (filterBox != null && onlineOnlyCheckBox != null)
                getDoctorsFragment().searchByName(filterBox.getEtSearch().getText().toString(), visibilityCount, onlineOnlyCheckBox.isChecked());
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same path as page 0; showDoctors stops the refresh spinner
        // when the page arrives.
        onFooterVisible(0);
    }

    @Override
    public void onSpecialitySelected(String search) {
        if (host != null) {
            Intent intent = new Intent(getHostActivity(), BookAppointmentActivity.class);
            // The string passed in is sent as the doctorId extra of BookAppointmentActivity.
            intent.putExtra("doctorId", search);
            getHostActivity().startActivity(intent);
        }
    }

    @Override
    public void hideLoading() {
        notFoundText.setVisibility(View.GONE);
        // The progress bar becomes visible only while the list is empty; the not-found text is
        // removed from the layout in either case.
        if (adapter.items.size() == 0)
            progressBar.setVisibility(View.VISIBLE);
    }
}
