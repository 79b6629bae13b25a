/*
 * Collects a doctor's career details (experience, specialities, areas of expertise,
 * qualifications, hospitals, awards, fee method and amount, work address and phone) in chip and
 * text fields, and hands them to a parent section as request parameters. onPrepare binds the
 * views, installs chip tokenizers and watchers, and, in edit mode, fills the fields from the
 * stored profile. onLoadContent then wires the toolbar, the fee radio button and the experience
 * pickers. Speciality and expertise suggestions arrive later through setSpecialitiesOptions and
 * setExpertiseOptions, which also install those fields' watchers. getExtraParams validates the
 * form and returns null on failure; otherwise it returns a map built from chip lookup ids and chip
 * texts.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tallevan.sehatkahani.callbacks.ExtraParamsProvider;
import com.tallevan.sehatkahani.components.CustomToolbarView;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.components.nachos.NachoTextView;
import com.tallevan.sehatkahani.components.nachos.OnChipClickListener;
import com.tallevan.sehatkahani.components.nachos.chip.Chip;
import com.tallevan.sehatkahani.components.nachos.chip.ChipBuilder;
import com.tallevan.sehatkahani.components.nachos.chip.ChipData;
import com.tallevan.sehatkahani.components.nachos.chip.ChipInfo;
import com.tallevan.sehatkahani.components.nachos.token.ChipTokenizer;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.ExpertiseFragment;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;

import app.util.CollectionUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CareerInfoFragment extends AbstractProfileFragment implements ExtraParamsProvider {
    private TextInputLayout qualificationsLayout;
    private TextInputLayout specialitiesLayout;
    private TextInputLayout expertiseLayout;
    private TextInputLayout hospitalsLayout;
    private TextInputLayout awardsLayout;
    private TextInputLayout workPhoneLayout;
    private TextInputLayout workAddressLayout;
    private TextInputLayout feeAmountLayout;

    private NachoTextView qualificationsField;
    private NachoTextView specialitiesField;
    private NachoTextView expertiseField;
    private NachoTextView hospitalsField;
    private NachoTextView awardsField;
    private EditTextBoxView experienceYearsView;
    private EditTextBoxView experienceMonthsView;

    private CustomToolbarView toolbarView;
    private AppCompatRadioButton timeFeeButton;
    private AppCompatRadioButton consultationFeeButton;
    private View perMinuteLayout;

    public CareerInfoFragment(BaseView host) {
        super(host);
    }

    /**
     * Guards a free-text chip field. When focus leaves, the field is rewritten from its current
     * chip values. On each text change where the chip count has moved and at least two chips
     * exist, duplicates are collapsed, keeping the first occurrence. If any were removed, the last
     * chip is reported as the duplicate. Otherwise, more than five chips drops the newest one.
     * Example: [MBBS, FCPS, MBBS] becomes [MBBS, FCPS] with the toast "MBBS already exists".
     */
    private void attachChipWatcher(final NachoTextView nachoView) {

        nachoView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                nachoView.setText(nachoView.getChipValues());
            }
        });

        nachoView.addTextChangedListener(new TextWatcher() {
            // Holds the chip count seen on the previous callback, so edits that neither add nor
            // remove a chip skip the duplicate and limit checks.
            private int previousSize;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> chipValues = nachoView.getChipValues();
                if (chipValues.size() > 1 && previousSize != chipValues.size()) {
                    List<String> result = removeDuplicates(chipValues);
                    List<ChipData> finalResult = new ArrayList<>();
                    for (String v : result) {
                        finalResult.add(new ChipData(v, v));
                    }
                    if (result.size() != chipValues.size()) {
                        // Assumes the newest chip, at the end of the list, is the one that
                        // repeated an earlier value.
                        String duplicate = chipValues.get(chipValues.size() - 1);
                        showDuplicateError(duplicate);
                        //correct the text by removing the duplicate.
                        nachoView.post(() -> nachoView.setTextWithChips(finalResult));
                    } else if (chipValues.size() > 5) {
                        showShortToast(R.string.max_allowed_five);

                        // With six distinct chips, finalResult holds six entries; removing the
                        // last leaves the first five.
                        finalResult.remove(finalResult.size() - 1);
                        nachoView.post(() -> nachoView.setTextWithChips(finalResult));
                    }
                }

                // Updated after the check, so the next callback compares against the count that
                // was just handled.
                previousSize = chipValues.size();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Works like the free-text watcher, but carries each chip's attached data so lookup ids
     * survive the rewrite, and allows only one chip. On blur, the chips are rebuilt from their own
     * text and data.
     */
    private void setupExpertiseChips() {
        expertiseField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                List<ChipInfo> allChips = expertiseField.getAllChips();
                ArrayList<ChipData> finalResult = new ArrayList<>();
                for (ChipInfo chip : allChips) {
                    finalResult.add(new ChipData(chip.getText(), chip.getData()));
                }
                expertiseField.setTextWithChips(finalResult);
            }
        });

        expertiseField.addTextChangedListener(new TextWatcher() {
            private int previousSize;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> stringValues = expertiseField.getChipValues();
                List<ChipInfo> allChips = expertiseField.getAllChips();
                if (stringValues.size() > 1 && previousSize != stringValues.size()) {
                    List<String> result = removeDuplicates(stringValues);
                    List<ChipData> finalResult = new ArrayList<>();
                    // Each kept value is paired with the data of the chip at the same position in
                    // getAllChips.
                    for (int i = 0; i < result.size(); i++) {
                        finalResult.add(new ChipData(
                                result.get(i),
                                allChips.get(i).getData()
                        ));
                    }
                    if (result.size() != stringValues.size()) {
                        String duplicate = stringValues.get(stringValues.size() - 1);
                        showDuplicateError(duplicate);
                        //correct the text by removing the duplicate.
                        expertiseField.post(() -> expertiseField.setTextWithChips(finalResult));
                    } else if (stringValues.size() > 1) {
                        showShortToast(R.string.max_allowed_one);

                        finalResult.remove(finalResult.size() - 1);
                        expertiseField.post(() -> expertiseField.setTextWithChips(finalResult));
                    }
                }

                previousSize = stringValues.size();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Same duplicate and limit handling as the expertise field, but it allows up to five chips and
     * keeps each chip's data so lookup ids can be sent later.
     */
    private void setupSpecialitiesChips() {
        specialitiesField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                List<ChipInfo> allChips = specialitiesField.getAllChips();
                ArrayList<ChipData> finalResult = new ArrayList<>();
                for (ChipInfo chip : allChips) {
                    finalResult.add(new ChipData(
                            chip.getText(),
                            chip.getData()));
                }
                specialitiesField.setTextWithChips(finalResult);
            }
        });

        specialitiesField.addTextChangedListener(new TextWatcher() {
            private int previousSize;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> stringValues = specialitiesField.getChipValues();
                List<ChipInfo> allChips = specialitiesField.getAllChips();
                if (stringValues.size() > 1 && previousSize != stringValues.size()) {
                    List<String> result = removeDuplicates(stringValues);
                    List<ChipData> finalResult = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        finalResult.add(new ChipData(
                                result.get(i),
                                allChips.get(i).getData()));
                    }
                    if (result.size() != stringValues.size()) {
                        String duplicate = stringValues.get(stringValues.size() - 1);
                        showDuplicateError(duplicate);
                        //correct the text by removing the duplicate.

                        specialitiesField.post(() -> specialitiesField.setTextWithChips(finalResult));
                    } else if (stringValues.size() > 5) {
                        showShortToast(R.string.max_allowed_five);
                        finalResult.remove(finalResult.size() - 1);

                        specialitiesField.post(() -> specialitiesField.setTextWithChips(finalResult));
                    }
                }

                previousSize = stringValues.size();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Produces a bracketed, comma-separated list of the LookupData ids carried by the chips,
     * skipping chips whose data is not a LookupData. Example: ids 3 and 7 give "[3,7]". If no chip
     * carries lookup data the result is "[]", while an empty list returns "".
     */
    public static String buildLookupIdsJson(List<ChipInfo> chips) {
        if (CollectionUtils.isCollectionEmpty(chips)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (ChipInfo chip : chips) {
            if (chip.getData() instanceof LookupData) {
                sb.append(((LookupData) chip.getData()).getId())
                        .append(",");
            }
        }
        // Every appended id is followed by a comma, so the last comma is always the final
        // character; deleting from it to the end removes only that separator.
        int i = sb.lastIndexOf(",");
        if (i != -1) {
            sb.delete(i, sb.length());
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Same id extraction as buildLookupIdsJson but without brackets. Example: ids 3 and 7 give
     * "3,7", and an empty list gives "".
     */
    private static String joinLookupIds(List<ChipInfo> chips, boolean including) {
        if (CollectionUtils.isCollectionEmpty(chips)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (ChipInfo chip : chips) {
            if (chip.getData() instanceof LookupData) {
                sb.append(((LookupData) chip.getData()).getId())
                        .append(",");
            }
        }
        int i = sb.lastIndexOf(",");
        if (i != -1) {
            sb.delete(i, sb.length());
        }

        return sb.toString();
    }

    /**
     * Only the three free-text fields get their duplicate and limit watchers here; specialities
     * and expertise get theirs once their options are supplied. All five fields get the same
     * tokenizer.
     */
    private void setupChipFields() {
        attachChipWatcher(qualificationsField);
        attachChipWatcher(awardsField);
        attachChipWatcher(hospitalsField);
        setupChipTokenizer(specialitiesField);
        setupChipTokenizer(expertiseField);
        setupChipTokenizer(qualificationsField);
        setupChipTokenizer(hospitalsField);
        setupChipTokenizer(awardsField);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_career_information_profile_fragment;
    }

    /**
     * Returns null when the host is not an ExpertiseFragment, so every caller checks before use.
     */
    private ExpertiseFragment getOwnerFragment() {
        if (host instanceof ExpertiseFragment) {
            return (ExpertiseFragment) host;
        }
        return null;
    }

    /**
     * Each chip shows the lookup's toString text and carries the lookup itself as data, which is
     * where buildLookupIdsJson reads the ids. A null list gives an empty result.
     */
    private List<ChipData> toChipsFromLookups(List<LookupData> list) {
        ArrayList<ChipData> finalResult = new ArrayList<>();
        if (list == null) {
            return finalResult;
        }
        for (LookupData d : list) {
            finalResult.add(new ChipData(d.toString(), d));
        }
        return finalResult;
    }

    /**
     * Checks the time button first. If neither button is checked, the fee method passed on is
     * null.
     */
    private String getFeeMethod() {
        if (timeFeeButton.isChecked()) {
            return "time";
        } else if (consultationFeeButton.isChecked()) {
            return "consultation";
        }
        return null;
    }

    /**
     * Gives plain strings with no attached data, for fields whose chips are sent as text. A null
     * list gives an empty result.
     */
    private List<String> toStringsFromLookups(List<LookupData> list) {
        ArrayList<String> finalValues = new ArrayList<>();
        if (list == null) {
            return finalValues;
        }

        for (LookupData l : list) {
            finalValues.add(l.toString());
        }
        return finalValues;
    }

    /**
     * Keeps the first occurrence of each value and preserves order. Example: [a, b, a, c] gives
     * [a, b, c].
     */
    private List<String> removeDuplicates(List<String> originalList) {
        ArrayList<String> filteredList = new ArrayList<>();

        for (String value : originalList) {
            if (!filteredList.contains(value)) {
                filteredList.add(value);
            }
        }
        return filteredList;
    }

    /**
     * Must run before any other setup, because every later step reads the fields assigned here.
     */
    private void bindViews() {
        toolbarView = findView(R.id.customToolbar);

        specialitiesLayout = findView(R.id.tilSpecialities);
        qualificationsLayout = findView(R.id.tilQualifications);
        specialitiesLayout = findView(R.id.tilSpecialities);
        expertiseLayout = findView(R.id.tilExpertise);
        hospitalsLayout = findView(R.id.tilHospitals);
        awardsLayout = findView(R.id.tilAwards);
        workPhoneLayout = findView(R.id.tilWorkPhone);
        workAddressLayout = findView(R.id.tilWorkAddress);
        feeAmountLayout = findView(R.id.tilFeeAmount);
        perMinuteLayout = findView(R.id.flPerMinute);

        // The chip fields are the edit texts inside their input layouts, cast to NachoTextView.
        specialitiesField = ((NachoTextView) specialitiesLayout.getEditText());
        qualificationsField = ((NachoTextView) qualificationsLayout.getEditText());
        hospitalsField = ((NachoTextView) hospitalsLayout.getEditText());
        awardsField = ((NachoTextView) awardsLayout.getEditText());
        expertiseField = ((NachoTextView) expertiseLayout.getEditText());

        timeFeeButton = findView(R.id.rbByTime);
        consultationFeeButton = findView(R.id.rbByConsultations);

        experienceYearsView = findView(R.id.etbExperienceYears);
        experienceMonthsView = findView(R.id.etbExperienceMonths);

        // Suggestions from the adapter appear after a single typed character.
        specialitiesField.setThreshold(1);
        expertiseField.setThreshold(1);

        // newline and space handling for the free-text chip fields
        qualificationsField.addChipTerminator('\n', 0);
        hospitalsField.addChipTerminator('\n', 0);
        awardsField.addChipTerminator('\n', 0);

        qualificationsField.addChipTerminator(' ', 2);
        hospitalsField.addChipTerminator(' ', 2);
        awardsField.addChipTerminator(' ', 2);

        // On focus, asks the owning fragment to show specialities only while its list is still
        // null, so later focus changes do not request them again.
        specialitiesLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (getOwnerFragment() != null) {
                    if (getOwnerFragment().specialities == null) {
                        getOwnerFragment().showSpecialities();
                    }
                }
            }
        });

        expertiseLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (getOwnerFragment() != null) {
                    if (getOwnerFragment().areasOfExpertise == null) {
                        getOwnerFragment().showAreasOfExpertise();
                    }
                }
            }
        });
    }

    /**
     * The non-short-circuit &= runs every validator, so each failing field shows its error rather
     * than stopping at the first failure.
     */
    private boolean validateForm() {
        boolean result = true;

        result &= FormValidators.validateRequired(specialitiesLayout);
        result &= FormValidators.validateRequired(qualificationsLayout);
        result &= FormValidators.validateFee(feeAmountLayout);

        // The work phone is optional; it is checked for a minimum of 9 characters only when
        // something was entered.
        if (!TextUtils.isEmpty(workPhoneLayout.getText())) {
            result &= FormValidators.validateMinLength(workPhoneLayout, 9);
        }

        return result;
    }

    /**
     * Chips are built with a close drawable, but configureChip hides the close icon. Instead,
     * tapping a chip removes it by rebuilding the field from every other chip, keeping their text
     * and data.
     */
    private void setupChipTokenizer(NachoTextView field) {
        field.setChipTokenizer(new ChipTokenizer<Chip>(getHostActivity(), new ChipBuilder() {
            @Override
            public void configureChip(Chip chip, OnChipClickListener onDismissListener) {
                super.configureChip(chip, onDismissListener);
                chip.setCloseIconVisible(false);
            }

            @Override
            public Chip createChip(Context context, CharSequence text, Object data) {
                Chip chip = new Chip(context, text, androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_close_24), data);
                chip.setTextStartPadding(0);
                return chip;
            }
        }, Chip.class) {
        });
        field.setOnChipClickListener((chip, motionEvent) -> {
            List<ChipInfo> allChips = field.getAllChips();
            ArrayList<ChipData> finalResult = new ArrayList<>();
            for (ChipInfo c : allChips) {
                if (!chip.equals(c)) {
                    finalResult.add(new ChipData(c.getText(), c.getData()));
                }
            }
            field.setTextWithChips(finalResult);
        });
    }

    /**
     * Runs only when editing an existing profile. It hides the toolbar and reads the stored
     * profile as DoctorData. A null experience value is passed through as null rather than "null".
     */
    private void populateFields() {
        if (!isEditProfile()) {
            return;
        }
        toolbarView.setVisibility(View.GONE);
        DoctorData profileData = (DoctorData) AppPreferences.getProfileData();
        experienceYearsView.setValue(profileData.getExperienceYears() == null ? null : String.valueOf(profileData.getExperienceYears()));
        experienceMonthsView.setValue(profileData.getExperienceMonths() == null ? null : String.valueOf(profileData.getExperienceMonths()));

        // A mutable flag the lambda can capture, so the layout listener applies the speciality and
        // expertise chips on the first layout pass only; later passes do nothing. Focusing the
        // specialities field and then another view makes it lose focus, which runs any blur
        // handler installed on it.
        AtomicBoolean needSetup = new AtomicBoolean(true);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (needSetup.get()) {
                specialitiesField.setTextWithChips(toChipsFromLookups(profileData.getDoctorSpecialities()));
                specialitiesField.requestFocus();
                expertiseField.setTextWithChips(toChipsFromLookups(profileData.getAreaOfExpertise()));
                findView(R.id.etFocus2).requestFocus();
                needSetup.set(false);
            }
        });


        qualificationsField.setText(toStringsFromLookups(profileData.getDoctorQualifications()));
        hospitalsField.setText(toStringsFromLookups(profileData.getDoctorHospitals()));
        awardsField.setText(toStringsFromLookups(profileData.getDoctorAwards()));

        // Both radio buttons are set from the stored string, and the per-minute section is shown
        // only for "time". An empty or null method leaves the buttons untouched.
        if (!TextUtils.isEmpty(profileData.getFeeMethod())) {
            timeFeeButton.setChecked(profileData.getFeeMethod().equals("time"));
            consultationFeeButton.setChecked(profileData.getFeeMethod().equals("consultation"));
            perMinuteLayout.setVisibility(timeFeeButton.isChecked() ? View.VISIBLE : View.GONE);
        }


        feeAmountLayout.getEditText().setText(profileData.getFee());
        workAddressLayout.getEditText().setText(profileData.getWorkAddress());


        // The phone is filled only when one is stored, leaving the field blank otherwise.
        if (!TextUtils.isEmpty(profileData.getWorkPhone())) {
            workPhoneLayout.getEditText().setText(profileData.getWorkPhone());
        }

    }

    private void showDuplicateError(String item) {
        showShortToast(item + " already exists");
    }

    /**
     * Order matters: views must be bound before chip setup, and both must be done before
     * populateFields writes into the fields.
     */
    @Override
    protected void onPrepare() {
        bindViews();
        setupChipFields();
        populateFields();
    }

    /**
     * Registers this screen with the parent section as its provider of extra parameters, so the
     * section can later call getExtraParams.
     */
    @Override
    protected void onAfterToolbar() {
        super.onAfterToolbar();
        if (getParentSection() != null) {
            getParentSection().setExtraParams(this);
        }
    }

    /**
     * The dropdown lists the LookupData items by their toString text; choosing one gives a chip
     * whose data is that lookup. The watchers are installed here, after the adapter is set.
     */
    public void setExpertiseOptions(ArrayList<LookupData> expertiseList) {
        ArrayAdapter<LookupData> expertiseAdapter
                = new ArrayAdapter<>(getHostActivity(),
                android.R.layout.simple_list_item_1,
                expertiseList);
        expertiseField.setAdapter(expertiseAdapter);
        setupExpertiseChips();
    }

    public void setSpecialitiesOptions(ArrayList<LookupData> specialities) {
        ArrayAdapter<LookupData> specialitiesAdapter
                = new ArrayAdapter<>(getHostActivity(),
                android.R.layout.simple_list_item_1,
                specialities);
        specialitiesField.setAdapter(specialitiesAdapter);
        setupSpecialitiesChips();
    }

    @Override
    protected void onLoadContent() {
        toolbarView.setOnBackPressListener(v -> {
            if (getHostActivity() != null
                    && getHostActivity().presenter instanceof ProfileOnboardingFragment) {
                ((ProfileOnboardingFragment) getHostActivity().presenter).goToPreviousPage();
            }
        });

        timeFeeButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            perMinuteLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // Years offered run from 0 to 50 inclusive (51 entries), and months from 0 to 11.
        ArrayList<String> totalYears = new ArrayList<>();
        for (int i = 0; i < 50 + 1; i++) {
            totalYears.add(String.valueOf(i));
        }

        ArrayList<String> totalMonths = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            totalMonths.add(String.valueOf(i));
        }
        experienceYearsView.setOnClickListener((v) -> {
            // The dialog reports the chosen index into the same list, so the displayed string is
            // stored as the value.
            DialogUtils.showListDialog(getHostActivity(), totalYears, R.string.years, i -> experienceYearsView.setValue(totalYears.get(i)));
        });
        experienceMonthsView.setOnClickListener((v) -> {
            DialogUtils.showListDialog(getHostActivity(), totalMonths, R.string.months, i -> experienceMonthsView.setValue(totalMonths.get(i)));
        });
    }

    /**
     * Returns null when validation fails. Specialities are sent as a bracketed id list such as
     * "[3,7]", expertise as a bare list such as "3", and qualifications, hospitals and awards as
     * their chip texts.
     */
    @Override
    public HashMap<String, String> getExtraParams() {
        HashMap<String, String> map = null;
        if (validateForm()) {
            map = ProfileData.createCareerInfoDoctorMap(
                    experienceYearsView.getValueForValidator(),
                    experienceMonthsView.getValueForValidator(),
                    getFeeMethod(),
                    feeAmountLayout.getValueForValidator(),
                    buildLookupIdsJson(specialitiesField.getAllChips()),
                    joinLookupIds(expertiseField.getAllChips(), true),
                    AppUtils.toStringArray(qualificationsField.getAllChips()),
                    AppUtils.toStringArray(hospitalsField.getAllChips()),
                    AppUtils.toStringArray(awardsField.getAllChips()),
                    workAddressLayout.getValueForValidator(),
                    workPhoneLayout.getValueForValidator(),
                    isEditProfile());
        }
        return map;
    }
}
