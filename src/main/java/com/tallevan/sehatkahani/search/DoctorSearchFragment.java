/*
 * Dialog that gathers doctor search filters and returns them as a Bundle. The caller passes three
 * lookup lists and a BundleListener through setSearchData before the view is built, because
 * setupViews wraps those lists in adapters. Each filter pairs a Spinner with a NachoTextView chip
 * row: picking a spinner item adds a chip, tapping a chip removes it, and the selection lists
 * travel through the views' tags. Search converts chips into comma-separated id strings, favorite
 * sends a shorter Bundle, and both dismiss the dialog.
 */
package com.tallevan.sehatkahani.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tallevan.sehatkahani.components.nachos.NachoTextView;
import com.tallevan.sehatkahani.components.nachos.chip.Chip;
import com.tallevan.sehatkahani.components.nachos.chip.ChipInfo;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.listeners.BundleListener;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;

public class DoctorSearchFragment extends BaseFragment {

    /**
     * Consultation-type choices; submitSearch sends nothing unless at least one is checked.
     */
    private  CheckBox instantConsultBox;
    private  CheckBox appointmentBox;

    private  EditText nameInput;


    /**
     * Chip rows showing current picks; setupViews disables them so they change only through the
     * spinner and chip handlers.
     */
    private NachoTextView specialtyChips;
    private NachoTextView symptomChips;
    private NachoTextView expertiseChips;

    /**
     * Lookup lists from setSearchData, shared by the spinner adapters, the chip adapters and the
     * spinner tags; position 0 acts as a placeholder.
     */
    private ArrayList<LookupData> specialtyItems;
    private ArrayList<LookupData> symptomItems;
    private ArrayList<LookupData> expertiseItems;


    private  ArrayAdapter specialtyAdapter;
    private  ArrayAdapter symptomAdapter;
    private  ArrayAdapter expertiseAdapter;

    private  Spinner specialtySpinner;
    private  Spinner symptomSpinner;
    private  Spinner expertiseSpinner;

    /**
     * Current picks per filter; these same list objects become the chip views' tags, so handler
     * edits are what submitSearch later reads.
     */
    private ArrayList<ChipInfo> selectedSpecialties = new ArrayList<>();
    private ArrayList<ChipInfo> selectedSymptoms = new ArrayList<>();
    private ArrayList<ChipInfo> selectedExpertises = new ArrayList<>();

    /**
     * Receives the result Bundle; when null the result is dropped but the dialog still dismisses.
     */
    private BundleListener searchListener = null;

    private View searchButton;
    private View favoriteButton;
    private View closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        setCancelable(true);

    }


    /**
     * Sends only ENABLE SEARCH and FAVORITE, both true, with no filters or consult types, then
     * closes.
     */
    private void submitFavoriteSearch(){
        Bundle searchData = new Bundle();

        searchData.putBoolean("ENABLE SEARCH", true);
        searchData.putBoolean("FAVORITE", true);
        if (searchListener != null){
            searchListener.onBundleReceived(searchData);
        }
        dismiss();
    }

    private void submitSearch(){
        boolean apointment = appointmentBox.isChecked();
        boolean instant = instantConsultBox.isChecked();
        String doctorName = nameInput.getText().toString();
        // With neither box checked the dialog stays open and only a toast appears.
        if (!apointment && !instant){
            showToast("Please Select Instant Consult or Appointment");
        }else{

            ArrayList<ChipInfo> specialtiesData = selectedSpecialties;
            String specialties = "";
            // Each filter becomes ids joined by commas, e.g. chips with ids 3 and 7 give "3,7"; no
            // chips leaves an empty string. The cast requires chip data to be LookupData.
            if (!specialtiesData.isEmpty()) {
                ArrayList<Long> specialtyIds = new ArrayList<>();
                for (ChipInfo chip : specialtiesData) {
                    specialtyIds.add(((LookupData) chip.getData()).getId());
                }
                specialties = org.apache.commons.lang3.StringUtils.join(specialtyIds, ",");
            }
            ArrayList<ChipInfo> symptomsData = selectedSymptoms;
            String symptoms = "";
            if (!symptomsData.isEmpty()) {
                ArrayList<Long> symptomsIds = new ArrayList<>();
                for (ChipInfo chip : symptomsData) {
                    symptomsIds.add(((LookupData) chip.getData()).getId());
                }
                symptoms = org.apache.commons.lang3.StringUtils.join(symptomsIds, ",");
            }
            ArrayList<ChipInfo> expertiesData = selectedExpertises;
            String experties = "";
            if (!expertiesData.isEmpty()) {

                ArrayList<Long> expertiesIds = new ArrayList<>();
                for (ChipInfo chip : expertiesData) {
                    expertiesIds.add(((LookupData) chip.getData()).getId());
                }
                experties = org.apache.commons.lang3.StringUtils.join(expertiesIds, ",");
            }
            // INSTANT and APPOINTMENT carry the checkbox states; the three filter strings are
            // always put, even when empty.
            Bundle searchData = new Bundle();
            searchData.putBoolean("ENABLE SEARCH", true);
            searchData.putBoolean("INSTANT", instant);
            searchData.putBoolean("APPOINTMENT", apointment);
            searchData.putString("SPECIALTY", specialties);
            searchData.putString("SYMPTOM", symptoms);
            searchData.putString("EXPERTISE", experties);
            if (searchListener != null){
                searchListener.onBundleReceived(searchData);
            }
            dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialoge_search_doc;
    }

    private void setupAdapters(){
        // Spinners get the styled LookupAdapter; chip rows get plain ArrayAdapters over the same
        // lists.
        specialtySpinner.setAdapter(specialtyAdapter);
        symptomSpinner.setAdapter(symptomAdapter);
        expertiseSpinner.setAdapter(expertiseAdapter);

        specialtyChips.setAdapter(new ArrayAdapter<LookupData>(getContext(), android.R.layout.simple_list_item_1, specialtyItems));
        symptomChips.setAdapter(new ArrayAdapter<LookupData>(getContext(), android.R.layout.simple_list_item_1, symptomItems));
        expertiseChips.setAdapter(new ArrayAdapter<LookupData>(getContext(), android.R.layout.simple_list_item_1, expertiseItems));
    }

    private void setupListeners(){


        // The tag holds the live selection list that ChipRemover reads and rewrites.
        specialtyChips.setTag(selectedSpecialties);
        specialtyChips.setOnChipClickListener(new ChipRemover(specialtyChips));
        symptomChips.setTag(selectedSymptoms);
        symptomChips.setOnChipClickListener(new ChipRemover(symptomChips));
        expertiseChips.setTag(selectedExpertises);
        expertiseChips.setOnChipClickListener(new ChipRemover(expertiseChips));


        // The spinner tag holds its lookup list so SpinnerSelectionHandler can map a position to
        // an item.
        specialtySpinner.setTag(specialtyItems);
        specialtySpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(specialtyChips, specialtySpinner));
        symptomSpinner.setTag(symptomItems);
        symptomSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(symptomChips, symptomSpinner));
        expertiseSpinner.setTag(expertiseItems);
        expertiseSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(expertiseChips, expertiseSpinner));


        searchButton.setOnClickListener(view -> {
            submitSearch();
        });
        closeButton.setOnClickListener(view -> dismiss());
        favoriteButton.setOnClickListener(view -> submitFavoriteSearch());
    }
    @Override
    protected void setupViews(View view) {
        // Built from the lists given to setSearchData, so that call must come before the view is
        // created.
        symptomAdapter = new LookupAdapter(getContext(),  symptomItems);
        specialtyAdapter = new LookupAdapter(getContext(),  specialtyItems);
        expertiseAdapter = new LookupAdapter(getContext(), expertiseItems);
        
        instantConsultBox = view.findViewById(R.id.instantConsult);
        appointmentBox = view.findViewById(R.id.appointment_details);
        specialtySpinner = view.findViewById(R.id.specialty);
        symptomSpinner = view.findViewById(R.id.symptoms);
        expertiseSpinner = view.findViewById(R.id.expertises);

        specialtyChips = view.findViewById(R.id.specialtiesList);
        symptomChips = view.findViewById(R.id.symptomsList);
        expertiseChips = view.findViewById(R.id.expertiseList);

        nameInput = view.findViewById(R.id.name);

        searchButton = view.findViewById(R.id.search);
        favoriteButton = view.findViewById(R.id.favoriteDoc);
        closeButton =  view.findViewById(R.id.closeBtn);
        
        // Needs the spinners and chip views found above, so it runs after the lookups.
        setupAdapters();

        AppUtils.setupChipInput(getContext(), specialtyChips);
        specialtyChips.setChipBackgroundResource(R.color.colorPrimary);
        specialtyChips.setChipTextColorResource(R.color.white);
        // Disabled so the row is not edited by typing; selections come from the spinner.
        specialtyChips.setEnabled(false);

        AppUtils.setupChipInput(getContext(), symptomChips);
        symptomChips.setChipBackgroundResource(R.color.colorPrimary);
        symptomChips.setChipTextColorResource(R.color.white);
        symptomChips.setEnabled(false);


        AppUtils.setupChipInput(getContext(), expertiseChips);
        expertiseChips.setChipBackgroundResource(R.color.colorPrimary);
        expertiseChips.setChipTextColorResource(R.color.white);
        expertiseChips.setEnabled(false);


        // Transparent window background so only the layout's own shape shows, plus the
        // DialogAnimation style for showing and hiding.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        
        // Runs last because the listeners attach to the views and lists prepared above.
        setupListeners();
    }

    /**
     * Stores references rather than copies, so the adapters and tags share these exact lists with
     * the caller.
     */
    public void setSearchData(ArrayList<LookupData> specialtyItems,ArrayList<LookupData> symptomItems,
                          ArrayList<LookupData>expertiseItems,  BundleListener listener){
        this.specialtyItems = specialtyItems;
        this.symptomItems = symptomItems;
        this.expertiseItems = expertiseItems;
        this.searchListener = listener;

    }




    /**
     * Removes a tapped chip from the list in the chip view's tag, hides the row once the list is
     * empty, and redraws the remaining chips.
     */
    class ChipRemover implements NachoTextView.OnChipClickListener{

        ArrayList<ChipInfo> chips = null;
        NachoTextView chipView = null;
        ChipRemover(NachoTextView chipView){
            this.chipView = chipView;
        }

        @Override
        public void onChipClick(Chip chip, MotionEvent event) {
            chips = (ArrayList<ChipInfo>) chipView.getTag();
            // A new ChipInfo is built from the chip's text and data, so removal depends on
            // ChipInfo equality to match the stored entry.
            chips.remove(new ChipInfo(chip.getText(), chip.getData()));
            if (chips.size() == 0){
                chipView.setVisibility(View.GONE);
            }
            chipView.setTag(chips);
            chipView.setTextWithChips(chips);

        }
    }

    /**
     * Turns a spinner pick into a chip, skipping position 0 and duplicates, then resets the
     * spinner.
     */
    class SpinnerSelectionHandler implements AdapterView.OnItemSelectedListener {
        NachoTextView chipView;
        ArrayList<ChipInfo> selectedChips;

        ArrayList<LookupData> items;
        Spinner spinner;
        SpinnerSelectionHandler(NachoTextView chipView, Spinner spinner){
            this.items = items;
            this.chipView = chipView;
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            selectedChips = (ArrayList<ChipInfo>) chipView.getTag();
            items = (ArrayList<LookupData>) spinner.getTag();
            // Chip text is the item's toString, and the LookupData itself rides along as chip data
            // for submitSearch.
            ChipInfo data =  new ChipInfo(items.get(i).toString(), items.get(i));
            // Position 0 is the placeholder and is never added; contains relies on ChipInfo
            // equality, so picking one item twice yields one chip.
            if (!selectedChips.contains(data) && i != 0){
                selectedChips.add(data);
                chipView.setVisibility(View.VISIBLE);
                chipView.setTextWithChips(selectedChips);
            }

            // Resetting keeps the placeholder showing and lets the same item be picked again; this
            // may fire onItemSelected with position 0, which the check above ignores.
            spinner.setSelection(0);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    }

    /**
     * Spinner adapter on the platform one-line item layout, restyled with 18dp grey text.
     */
    class LookupAdapter extends ArrayAdapter<LookupData> {
        public LookupAdapter(@NonNull Context context, ArrayList<LookupData> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
            // Drop-down rows use a darker grey; the closed spinner view uses a lighter one and
            // adds an arrow.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            tv.setTextColor(Color.parseColor("#737373"));
            return tv;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setTextColor(Color.parseColor("#FF999999"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            // setBounds gives the arrow a 30 by 20 pixel size, which setCompoundDrawables needs
            // since it does not size the drawable itself.
            Drawable img = getResources().getDrawable(R.drawable.arrow_down);
            // setTint needs API 21, so older devices show the arrow untinted.
            if(Build.VERSION.SDK_INT>=       Build.VERSION_CODES.LOLLIPOP){
                img.setTint(getResources().getColor(R.color.colorPrimary));
            }
            img.setBounds( 0, 0, 30, 20);
            tv.setCompoundDrawables( null, null, img , null);
            return tv;
        }
    }
}
