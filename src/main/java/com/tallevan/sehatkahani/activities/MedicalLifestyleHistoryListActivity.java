/*
 * Shows one tab of a patient's medical or lifestyle history as a paged list. The tab title and
 * patient id come from the launching intent. loadTabData matches the title against tab string
 * resources and asks PastHistoryFetcher for one page of the matching record type, with this
 * activity as the result listener. Each loaded page is appended to items in raw form. It is also
 * converted by buildListItems into ChildMedication rows, which go to the
 * MedicalLifestyleHistoryFragment presenter.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.tasks.PastHistoryFetcher;
import com.tallevan.sehatkahani.screens.MedicalLifestyleHistoryFragment;
import com.tallevan.sehatkahani.listeners.ListResultListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.view.LoadingView;
import app.view.BaseView;
import app.ui.base.BaseScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MedicalLifestyleHistoryListActivity extends BaseActivity implements LoadingView, ListResultListener {
    private String patientId;
    private String tabTitle;
    private ArrayList<Object> items;

    /**
     * Either extra may be absent, which leaves its field null; loadTabData then fails on
     * tabTitle.equals.
     */
    private void loadExtras() {
        patientId = getIntent().getStringExtra("patientId");
        tabTitle = getIntent().getStringExtra("title");
    }

    /**
     * Converts each record into a ChildMedication row that holds a title, two detail texts and two
     * labels, chosen by the record's runtime type. A record of none of the listed types adds no
     * row, so the result can be shorter than dataList. Lookup-backed fields take the value of the
     * first lookup detail, so an empty details array throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<ChildMedication> buildListItems(ArrayList<Object> dataList) {
        ArrayList<ChildMedication> finalizedList = new ArrayList<>();
        for(Object item: dataList) {
            ChildMedication childMedication = new ChildMedication();
            if(item instanceof SurgicalTreatment) {
                SurgicalTreatment surgicalTreatment = (SurgicalTreatment)item;
                // The surgery date arrives as a string of epoch milliseconds; for example,
                // "86400000" is one day after the epoch. A non-numeric string throws
                // NumberFormatException and aborts conversion of the whole page.
                long dateTimeInMills = Long.parseLong(surgicalTreatment.getDate());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateTimeUtils.dateFormatDayMonthYear);
                childMedication.setText(surgicalTreatment.getSurgery().getLookupDetails()[0].getValue(), surgicalTreatment.getReason(),
                        simpleDateFormat.format(new Date(dateTimeInMills)));
                childMedication.setLabels(AppUtils.getString(R.string.reason), AppUtils.getString(R.string.date));
                // The attachment flag is true only when at least one medical file is linked.
                childMedication.setHasAttachment(surgicalTreatment.getMedicalFiles().size()>0);
                finalizedList.add(childMedication);
            }
            else if(item instanceof PastDisease) {
                PastDisease pastDisease = (PastDisease)item;
                // Past diseases have no middle text. The last column shows Yes when any medical
                // file is attached and No otherwise, under the treatment label.
                childMedication.setText(pastDisease.getDisease().getLookupDetails()[0].getValue(), "",
                        AppUtils.getString(pastDisease.getMedicalFiles().size()>0? R.string.yes : R.string.no));
                childMedication.setLabels(null, AppUtils.getString(R.string.treatment));
                childMedication.setHasAttachment(pastDisease.getMedicalFiles().size()>0);
                finalizedList.add(childMedication);
            }
            else if(item instanceof Allergy) {
                Allergy allergy = (Allergy)item;
                childMedication.setText(allergy.getAllergies().getLookupDetails()[0].getValue(), allergy.getAllergyReaction().getLookupDetails()[0].getValue(),  allergy.getTreatment());
                childMedication.setLabels(AppUtils.getString(R.string.allergies), AppUtils.getString(R.string.treatment));
                finalizedList.add(childMedication);
            }
            else if(item instanceof FamilyHistory) {
                FamilyHistory familyHistory = (FamilyHistory)item;
                // Family history rows pair the disease title with the relation in the last column,
                // and the middle label is null.
                childMedication.setText(familyHistory.getDisease().getLookupDetails()[0].getValue(), "", familyHistory.getRelation().getLookupDetails()[0].getValue());
                childMedication.setLabels(null, AppUtils.getString(R.string.relations));
                finalizedList.add(childMedication);
            }
            else if(item instanceof Immunization) {
                Immunization immunization = (Immunization)item;
                // Immunization rows show the booster lookup value and the booster quantity as the
                // two detail texts.
                childMedication.setText(immunization.getVaccination().getLookupDetails()[0].getValue(), immunization.getBooster().getLookupDetails()[0].getValue(), immunization.getBoosterQuantity());
                childMedication.setLabels(AppUtils.getString(R.string.booster_type), AppUtils.getString(R.string.no_booster));
                finalizedList.add(childMedication);
            }
            if (item instanceof Medication) {
                Medication medication = (Medication) item;
                childMedication.setText(medication.getDrugName(), medication.getDosage(), medication.getComments());
                childMedication.setLabels(getString(R.string.dosage), getString(R.string.additional_comments));
                finalizedList.add(childMedication);
            }
            else if (item instanceof ActivityPhysicalSocial) {
                ActivityPhysicalSocial activityPhysicalSocial = (ActivityPhysicalSocial) item;
                // Activity rows show the name and the frequency with an empty middle text; a null
                // type makes the equals check throw.
                childMedication.setText(activityPhysicalSocial.getName(), "", activityPhysicalSocial.getFrequency());
                childMedication.setLabels(null, AppUtils.getString(R.string.type_frequency));
                if (activityPhysicalSocial.getType().equals("physical")){
                    finalizedList.add(childMedication);
                }
                else {
                    finalizedList.add(childMedication);
                }
            }
        }

        return finalizedList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list and the intent extras are set up before super.onCreate, so they already exist
        // for anything the base class's onCreate calls into.
        items = new ArrayList<>();
        loadExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseScreen createPresenter(BaseView baseView) {
        return new MedicalLifestyleHistoryFragment(baseView);
    }

    /**
     * pageOffset is passed to the fetcher unchanged. The title is compared with localized string
     * resources, so it must equal one of those exact strings; an unknown title fetches nothing and
     * no callback follows. Both the medication and current medication tabs load medications.
     */
    public void loadTabData(int pageOffset) {
        if (tabTitle.equals(getString(R.string.tab_surgical_treatment))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchSurgicalTreatments(pageOffset);
        }
        else if(tabTitle.equals(getString(R.string.tab_past_disease))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchPastDiseases(pageOffset);
        }
        else if(tabTitle.equals(getString(R.string.tab_allergy))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchAllergies(pageOffset);
        }
        else if(tabTitle.equals(getString(R.string.tab_family_History))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchFamilyHistory(pageOffset);
        }
        else if(tabTitle.equals(getString(R.string.tab_immunization))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchImmunizations(pageOffset);
        }
        else if(tabTitle.equals(getString(R.string.tab_medication)) || tabTitle.equals(getString(R.string.tab_current_medication))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchMedications(pageOffset);
        }
        else if (tabTitle.equals(getString(R.string.tab_physical_activity))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchPhysicalActivity(pageOffset);
        }
        else if (tabTitle.equals(getString(R.string.tab_social_activity))) {
            PastHistoryFetcher.configure(this.createInitializer(), this, patientId).fetchSocialActivity(pageOffset);
        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    /**
     * Reads the title extra from the intent on each call instead of returning the cached tabTitle
     * field.
     */
    public String getTitleExtra() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public void onListLoaded(ArrayList<Object> data) {
        // Raw records from every page accumulate in items, while only the newly loaded page is
        // converted and passed to the presenter's addMedications.
        items.addAll(data);
        ((MedicalLifestyleHistoryFragment)presenter).addMedications(buildListItems(data));
    }

    @Override
    public void onListError(ErrorResponse errorResponse) {
        // setScreenTitle shows the message as a short toast; onDetach hides the presenter's
        // progress.
        setScreenTitle(errorResponse.getMessage());
        onDetach();
    }
}
