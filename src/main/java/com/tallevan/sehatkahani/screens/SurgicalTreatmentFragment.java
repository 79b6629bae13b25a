/*
 * Shows a full-screen dialog for adding, editing or viewing a surgical treatment: a surgery type
 * picked from a lookup list, a date, a reason and a grid of image attachments. In "view" mode the
 * submit button and upload area are hidden and only the close button responds. Tiles for existing
 * files are tagged with an empty string and open the file's signed URL when tapped. Newly picked
 * images are tagged with their File. Removing an existing tile queues its id for deletion. On
 * submit, buildInput gathers the date, reason, surgery id and deleted ids. If hasChanges reports a
 * difference, the presenter receives them together with the grid's files.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.SurgicalTreatmentListener;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.entities.MedicalFiles;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.service.input.SurgicalTreatmentInput;
import com.tallevan.sehatkahani.tasks.PhotoPicker;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SurgicalTreatmentFragment extends BaseFragment implements PhotoPicker.Listener, View.OnClickListener, CompletionListener {
    private ImageButton closeButton;
    private FrameLayout loadingLayout;
    private TextView titleView, recentUploadsView;
    private TextInputLayout reasonLayout;
    private Button submitButton;
    private LinearLayout uploadLayout;
    private EditTextBoxView dateView, surgicalView;
    private GridLayout imageGrid;
    /**
     * originalDate and currentDate both hold the date view's validator value. setDate sets both, a
     * date pick updates only currentDate, and hasChanges compares them.
     */
    private String originalDate, currentDate, viewType;
    private ArrayList<LookupData> lookupList;
    private SurgicalTreatmentListener presenter;
    /**
     * hasFiles records whether the record had files when the screen opened. imagesChanged is set
     * by picking an image and cleared by removing a tile. filesUpdated turns true once any image
     * is picked. hasChanges combines all three.
     */
    private boolean hasFiles = false, imagesChanged = false, filesUpdated = false;
    /**
     * Ids of existing files whose tiles were removed. buildInput sends them with the next
     * submission.
     */
    private ArrayList<String> deletedFileIds;
    private PhotoPicker imagePicker;
    /**
     * Rounds every thumbnail's corners with a five_dp radius and a zero margin.
     */
    Transformation cornerTransform;
    /**
     * Shared by showDatePicker and buildInput. Each of them replaces it with a fresh instance
     * before use.
     */
    private Calendar calendar;

    private SurgicalTreatment treatment;
    private SurgicalTreatmentInput surgicalInput;

    @Override
    protected int getLayoutId() {
        return R.layout.view_surgical_treatment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the picker first, so it can continue the request it started.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void setupViews(View view) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            viewType = bundle.getString("ViewType");
        }

        // The picker is created here in multi-pick mode with this fragment as its listener. The
        // forwarded activity and permission results therefore depend on setupViews having run.
        imagePicker = new PhotoPicker(this, me.crosswall.photo.pick.PickConfig.MODE_MULTIP_PICK);
        imagePicker.setListener(this);

        closeButton = view.findViewById(R.id.imgBtn_close);
        loadingLayout = view.findViewById(R.id.framelayout_loading);
        titleView = view.findViewById(R.id.txt_title);
        recentUploadsView = view.findViewById(R.id.txtView_recentUploads);
        reasonLayout = view.findViewById(R.id.tilReason);
        reasonLayout.setCustomValidatorTitle(getString(R.string.reason));
        submitButton = view.findViewById(R.id.btn_updateAdd);
        uploadLayout = view.findViewById(R.id.ll_imgUpload);
        imageGrid = view.findViewById(R.id.gridImgUploads);
        dateView = view.findViewById(R.id.edtTxt_Date);
        dateView.setCustomValidatorTitle(getString(R.string.date));
        surgicalView = view.findViewById(R.id.edtTxtSurgical);

        cornerTransform = new RoundedCornersTransformation((int) getResources().getDimension(R.dimen.five_dp), 0);

        // Recreated on each setupViews, so deletions queued earlier are dropped when the views are
        // rebuilt.
        deletedFileIds = new ArrayList<>();

        setClickListeners();
        // setClickListeners and setupViewType both call viewType.equals, so the "ViewType"
        // argument is required.
        setupViewType();
        if (treatment != null) {
            populate(treatment);
        }
    }

    public void setPresenter(SurgicalTreatmentListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lookupList = new ArrayList<>();
            lookupList = bundle.getParcelableArrayList("lookupDetails");
            treatment = bundle.getParcelable("keySelectedObj");
        }
    }

    private void addImageView(File photoUri) {
        if (getActivity() != null) {
            View linearLayout = null;
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi != null) {
                linearLayout = vi.inflate(R.layout.item_img_upload_grid, imageGrid, false);
                // Each tile's params are replaced with a fixed 75sdp square, the same size the
                // image is resized to below.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp)
                ));
            }

            if (linearLayout != null) {
                ImageView uploadedImgView = linearLayout.findViewById(R.id.imgView_pic);
                ImageView removeImage = linearLayout.findViewById(R.id.imgBtn_removeImg);

                // Picasso loads the file, center-crops it to the tile size and applies the rounded
                // corners.
                RequestCreator rB = Picasso.get().load(photoUri);
                rB.centerCrop();
                rB.resize(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp));
                rB.transform(cornerTransform);
                rB.into(uploadedImgView);

                // newly picked images carry their file so they can be uploaded
                uploadedImgView.setTag(R.string.surgical_treatment_img_upload, photoUri);

                View itemView = linearLayout;
                removeImage.setOnClickListener(view -> {
                    // Removing a new tile clears imagesChanged, drops the tile, and hides the
                    // recent-uploads label once the grid is empty.
                    imagesChanged = false;
                    imageGrid.removeView(itemView);
                    recentUploadsView.setVisibility(imageGrid.getChildCount() <= 0? View.GONE : View.VISIBLE);
                });

                // The grid is reset to three horizontal columns on every add, so tiles fill rows
                // of three.
                imageGrid.setColumnCount(3);
                imageGrid.setOrientation(GridLayout.HORIZONTAL);
                imageGrid.addView(linearLayout);
            }
        }
    }

    private void addExistingImageView(ArrayList<MedicalFiles> medicalFiles, int index, int repeat) {
        if (getActivity() != null) {
            View linearLayout = null;
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi != null) {
                linearLayout = vi.inflate(R.layout.item_img_upload_grid, imageGrid, false);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp)
                ));
            }

            if (linearLayout != null) {
                ImageView uploadedImgView = linearLayout.findViewById(R.id.imgView_pic);
                // A non-File tag makes collectFiles skip this tile, so existing files are never
                // uploaded again.
                uploadedImgView.setTag(R.string.surgical_treatment_img_upload, "");

                ImageView removeImage = linearLayout.findViewById(R.id.imgBtn_removeImg);

                RequestCreator rB = Picasso.get().load(medicalFiles.get(index).getThumbnail());
                rB.centerCrop();
                rB.resize(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp));
                rB.transform(cornerTransform);
                rB.into(uploadedImgView);

                // Tapping an existing thumbnail opens the full image from its signed URL.
                uploadedImgView.setOnClickListener(view -> AppUtils.showImageDialog(getContext(), medicalFiles.get(index).getSignedURL()));

                View itemView = linearLayout;
                removeImage.setOnClickListener(view -> {
                    imagesChanged = false;
                    imageGrid.removeView(itemView);
                    recentUploadsView.setVisibility(imageGrid.getChildCount() <= 0? View.GONE : View.VISIBLE);
                    // The captured index picks the file whose id is queued for deletion.
                    deletedFileIds.add(medicalFiles.get(index).getId());
                });

                imageGrid.setColumnCount(3);
                imageGrid.setOrientation(GridLayout.HORIZONTAL);
                imageGrid.addView(linearLayout);
            }
        }
    }

    private File[] collectFiles() {
        // The array has one slot per grid tile, and slots for existing files stay null, so
        // positions follow the grid order. For a grid of [existing, new A, new B] the result is
        // [null, A, B]. Each tile root is cast to FrameLayout, and its first child is read as the
        // image view.
        File[] imageFiles = new File[imageGrid.getChildCount()];
        for (int i  = 0; i < imageGrid.getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) imageGrid.getChildAt(i);
            View view = frameLayout.getChildAt(0);
            Object obj = view.getTag(R.string.surgical_treatment_img_upload);
            if (obj instanceof File) {
                imageFiles[i] = (File)(obj);
            }
        }
        return imageFiles;
    }

    private boolean hasChanges() {
        // The surgery id string is compared with the Long tag's toString, so ids such as "12" and
        // 12L match.
        if (treatment == null ||
            !treatment.getSurgery().getId().equals(surgicalView.getTag().toString()) ||
            !treatment.getReason().equals(reasonLayout.getEditText().getText().toString()) ||
            !originalDate.equals(currentDate) ||
            hasFiles != imagesChanged) {
            return true;
        } else if (viewType.equals("update") && hasFiles) {
            return filesUpdated;
        } else {
            return false;
        }
    }

    private boolean isValid() {
        // Every check runs even after one fails, instead of stopping at the first failure.
        boolean valid = true;
        if (!FormValidators.validateRequired(dateView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(reasonLayout)) {
            valid = false;
        }

        if (!FormValidators.validateRequired(surgicalView)) {
            valid = false;
        }
        return valid;
    }

    @Override
    public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
        new Handler().postDelayed(() -> dismissAllowingStateLoss(), 1000);
    }

    private void setClickListeners() {
        // In view mode the fields get no listeners, so the pickers and submit cannot be opened.
        if (viewType.equals("view")) {
            closeButton.setOnClickListener(this);
        } else {
            closeButton.setOnClickListener(this);
            uploadLayout.setOnClickListener(this);
            dateView.setOnClickListener(this);
            surgicalView.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        }
    }

    private void setupViewType() {
        if (viewType.equals("update")) {
            titleView.setText(getString(R.string.edit_surgical_treatement));
            submitButton.setText(getString(R.string.update));
            // Update mode requires a non-null treatment. Both flags start equal, so opening the
            // screen alone never counts as a change.
            if (!treatment.getMedicalFiles().isEmpty()) {
                hasFiles = true;
                imagesChanged = true;
            } else {
                imagesChanged = false;
                hasFiles = false;
            }
        } else if (viewType.equals("view")) {
            titleView.setText(getString(R.string.view_surgical_treatement));
            submitButton.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            surgicalView.hideIcons();
            dateView.hideIcons();
        } else {
            titleView.setText(getString(R.string.add_surgical_treatement));
            submitButton.setText(getString(R.string.add));
        }
    }

    private void showDatePicker() {
        calendar = Calendar.getInstance();
        // The default tag is checked, but the keyed year, month and day tags are read. setDate and
        // the pick listener always set them together. Without a tag the picker opens on today.
        if (dateView.getTag()!=null) {
            calendar.set(Calendar.YEAR, (int) dateView.getTag(R.string.year));
            calendar.set(Calendar.MONTH, (int) dateView.getTag(R.string.month));
            calendar.set(Calendar.DAY_OF_MONTH, (int) dateView.getTag(R.string.day));
        }
        DatePickerDialog datePicker;
        datePicker = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
            try {
                // The picker's month is zero-based. Month index 2 with day 5 becomes the tag
                // "3/5/" followed by the year. That tag is parsed with the slashed format and
                // reformatted for display.
                dateView.setTag((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                Date date = new SimpleDateFormat(DateTimeUtils.dateFormatSlashed, Locale.getDefault()).parse(dateView.getTag().toString());
                dateView.setValue(new SimpleDateFormat(DateTimeUtils.dateFormatDayMonthYear, Locale.getDefault()).format(date));
                // currentDate takes the new display value so hasChanges can compare it with
                // originalDate.
                currentDate = dateView.getValueForValidator();
                // The keyed tags keep the zero-based month, matching Calendar, for reopening the
                // picker and for buildInput.
                dateView.setTag(R.string.year, year);
                dateView.setTag(R.string.month, monthOfYear);
                dateView.setTag(R.string.day, dayOfMonth);
            } catch (ParseException ignored) {
            }
        },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    private void setDate(Date date) {
        // A null date leaves the view, its tags and both date fields untouched.
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            dateView.setTag((cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR));
            dateView.setValue(new SimpleDateFormat(DateTimeUtils.dateFormatDayMonthYear, Locale.getDefault()).format(date));
            originalDate = dateView.getValueForValidator();
            currentDate = originalDate;
            dateView.setTag(R.string.year, cal.get(Calendar.YEAR));
            dateView.setTag(R.string.month, cal.get(Calendar.MONTH));
            dateView.setTag(R.string.day, cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, using the date view's window token.
        hideKeyboard(getActivity(), dateView);
        switch (v.getId()) {
            case R.id.imgBtn_close:
                dismiss();
                break;

            case R.id.btn_updateAdd:
                if (isValid() && presenter != null) {
                    // The input is built before the change check. It is only sent when hasChanges
                    // is true.
                    buildInput();
                    if (hasChanges()) {
                        // Upload and submit are disabled while the request runs. onComplete only
                        // hides the overlay and dismisses.
                        uploadLayout.setClickable(false);
                        submitButton.setEnabled(false);
                        loadingLayout.setVisibility(View.VISIBLE);
                        // The files array is sent only when the grid has tiles, otherwise null. It
                        // may still contain null slots for existing files.
                        presenter.submitSurgicalTreatment(surgicalInput, (viewType.equals("add")? "add" : "update"), (treatment == null? "0" : treatment.getId()), imageGrid.getChildCount()>0? collectFiles() : null, this);
                    } else {
                        showToast(getString(R.string.no_data_change));
                        dismiss();
                    }
                }
                break;

            case R.id.edtTxt_Date:
                hideKeyboard(getActivity(), dateView);
                showDatePicker();
                break;

            case R.id.ll_imgUpload:
                imagePicker.showImageOptions(false);
                break;

            case R.id.edtTxtSurgical:
                hideKeyboard(getActivity(), dateView);
                DialogUtils.showListDialog(getActivity(), lookupList, R.string.surgical_treatment, which -> {
                    surgicalView.setValue(lookupList.get(which).toString());
                    // The id is stored as a Long tag, which is the type buildInput casts to.
                    surgicalView.setTag(Long.valueOf(lookupList.get(which).getId()));
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageSelected(File imageFile) {
        if (imageFile != null) {
            // Each picked file sets both flags, shows the recent-uploads label and adds a tile.
            imagesChanged = true;
            filesUpdated = true;
            recentUploadsView.setVisibility(View.VISIBLE);
            addImageView(imageFile);
        }
    }

    @Override
    public void onRemove() {
    }

    public void hideKeyboard(Activity activity, View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // setFocusable(false) drops focus from the reason field.
                // setFocusableInTouchMode(true) then makes it focusable again so a later tap can
                // focus it.
                reasonLayout.getEditText().setFocusable(false);
                reasonLayout.getEditText().setFocusableInTouchMode(true);
            }
        }
    }

    private void buildInput() {
        surgicalInput = new SurgicalTreatmentInput();
        // Only year, month and day are overwritten, so the sent millis keep the current time of
        // day. With no date tag the current moment is sent.
        calendar = Calendar.getInstance();
        if (dateView.getTag() != null) {
            calendar.set(Calendar.YEAR, (int) dateView.getTag(R.string.year));
            calendar.set(Calendar.MONTH, (int) dateView.getTag(R.string.month));
            calendar.set(Calendar.DAY_OF_MONTH, (int) dateView.getTag(R.string.day));
        }
        surgicalInput.setDate(calendar.getTimeInMillis());
        surgicalInput.setReason(reasonLayout.getEditText().getText().toString());
        surgicalInput.setSurgicalId((Long) surgicalView.getTag());

        if (deletedFileIds != null) {
            // The queued ids are copied in removal order. This gives an empty array when nothing
            // was removed.
            String[] ids = new String[deletedFileIds.size()];
            for (int index = 0; index < deletedFileIds.size(); index++) {
                ids[index] = deletedFileIds.get(index);
            }
            surgicalInput.setDeleteFileIds(ids);
        }
    }

    private void populate (SurgicalTreatment treatment) {
        reasonLayout.getEditText().setText(treatment.getReason());
        // The stored date string is parsed as epoch milliseconds.
        setDate(new Date(Long.parseLong(treatment.getDate())));
        surgicalView.setValue(treatment.getSurgery().getLookupDetails()[0].getValue());
        // Parsed to a Long so the tag matches the cast in buildInput and the toString comparison
        // in hasChanges.
        surgicalView.setTag(Long.parseLong(treatment.getSurgery().getId()));
        if (treatment.getMedicalFiles() != null && treatment.getMedicalFiles().size() > 0) {
            recentUploadsView.setVisibility(View.VISIBLE);
            for (int index = 0; index < treatment.getMedicalFiles().size(); index++) {
                // Tiles for existing files are added in list order, each bound to its own index.
                addExistingImageView(treatment.getMedicalFiles(), index, index);
            }
        }
    }

}
