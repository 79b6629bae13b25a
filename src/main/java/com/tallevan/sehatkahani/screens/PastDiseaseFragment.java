/*
 * A full-screen dialog that adds, edits or shows a past disease: the disease is picked from a
 * lookup list, a yes/no radio marks treatment, and a grid holds attached images. onCreate reads
 * the lookup list and the selected PastDisease. setupViews reads the view type, creates a
 * multi-pick PhotoPicker, wires the listeners, sets up the screen for the mode and shows the
 * existing thumbnails. Newly picked images and files already on the server share the grid: picked
 * ones carry a File tag, and server ones carry an empty tag and record their id for deletion when
 * removed. On submit the fragment validates, builds a PastDiseaseInput and sends it with the grid
 * files through PastDiseaseListener, which calls onComplete to close the dialog.
 * setPastDiseaseService must be called first, or the button does nothing.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.PastDiseaseListener;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.MedicalFiles;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.service.input.PastDiseaseInput;
import com.tallevan.sehatkahani.tasks.PhotoPicker;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.ImageView;
import com.tenpearls.android.components.TextView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;

public class PastDiseaseFragment extends BaseFragment implements PhotoPicker.Listener, View.OnClickListener, CompletionListener {
    
    private PastDiseaseListener pastDiseaseService;
    /**
     * Rebuilt by buildInput on every submit.
     */
    private PastDiseaseInput diseaseInput_request;

    /**
     * "update" and "view" select those modes and any other value acts as add; it must be present,
     * because setupViewType dereferences it.
     */
    private String viewType;
    private ImageButton closeButton;
    private FrameLayout loadingLayout;
    private TextView titleView, recentUploadsLabel;
    private Button updateButton;
    private LinearLayout uploadLayout;
    private GridLayout imageGrid;
    private PhotoPicker imagePicker;
    private EditTextBoxView diseaseInput;
    private AppCompatRadioButton yesRadio, noRadio;
    private PastDisease pastDisease;
    private ArrayList<LookupData> lookupData;
    /**
     * Ids of server files the user removed; they are sent only while Yes is checked.
     */
    private ArrayList<String> deletedFileIds;
    Transformation imageTransform;
    /**
     * initialTreatment is the treatment state when the form loads; treatmentChecked follows the
     * radios and is cleared whenever any image is removed. hasChanges compares the two.
     */
    private boolean initialTreatment = false, treatmentChecked = false;
    /**
     * Set once any image is picked and never reset.
     */
    private boolean hasNewFile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lookupData = new ArrayList<>();
            // The empty list is replaced at once by the argument list, which is null when the key
            // is missing.
            lookupData = bundle.getParcelableArrayList("lookupDetails");
            pastDisease = bundle.getParcelable("keySelectedObj");
        }
    }

    @Override
    protected void setupViews(View root) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewType = bundle.getString("ViewType");
        }
        imagePicker = new PhotoPicker(this, me.crosswall.photo.pick.PickConfig.MODE_MULTIP_PICK);
        imagePicker.setListener(this);
        closeButton = root.findViewById(R.id.imgBtn_close);
        loadingLayout = root.findViewById(R.id.fl_loading);
        titleView = root.findViewById(R.id.txt_title);
        recentUploadsLabel = root.findViewById(R.id.txtView_recentUploads);
        updateButton = root.findViewById(R.id.btn_updateAdd);
        uploadLayout = root.findViewById(R.id.ll_imgUpload);
        imageGrid = root.findViewById(R.id.gridImgUploads);
        diseaseInput = root.findViewById(R.id.edtTxtDisease);
        yesRadio = root.findViewById(R.id.rbYes);
        noRadio = root.findViewById(R.id.rbNo);
        // A corner radius of five dp with a zero margin, shared by every thumbnail.
        imageTransform = new RoundedCornersTransformation((int) getResources().getDimension(R.dimen.five_dp), 0);
        deletedFileIds = new ArrayList<>();
        setupListeners();
        // setupViewType reads pastDisease in update and view modes, so a selected object is
        // required there; thumbnails are added only after the radios are set.
        setupViewType();
        if (pastDisease != null)
            fillDisease(pastDisease);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_past_disease;
    }

    @Override
    public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
        // Waits 1000 ms before closing; dismissAllowingStateLoss does not throw if the host's
        // state has already been saved.
        new Handler().postDelayed(this::dismissAllowingStateLoss, 1000);
    }

    @Override
    public void onImageSelected(File file) {
        // A null file is ignored; otherwise the label is shown and the image joins the grid.
        if (file != null) {
            hasNewFile = true;
            recentUploadsLabel.setVisibility(View.VISIBLE);
            addPickedImage(file);
        }
    }

    @Override
    public void onRemove() { }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboardFromActivity(getActivity());
        switch (v.getId()) {
            case R.id.btn_updateAdd:
                if (isDiseaseValid()) {
                    if (pastDiseaseService != null) {
                        // Yes with an empty grid shows a toast and sends nothing.
                        if (yesRadio.isChecked() && imageGrid.getChildCount() == 0) {
                            showToast(getString(R.string.add_attachment));
                        } else {
                            // If nothing changed, the dialog closes without a request.
                            if (hasChanges()) {
                                // Upload and submit stay disabled while the request runs, until
                                // the dialog closes.
                                uploadLayout.setClickable(false);
                                updateButton.setEnabled(false);
                                loadingLayout.setVisibility(View.VISIBLE);
                                buildInput();
                                // The mode is "add" only in add view, the id is "0" for a new
                                // record, and the files are null when the grid is empty; otherwise
                                // collectFiles passes one slot per grid item.
                                pastDiseaseService.submitPastDisease(diseaseInput_request, viewType.equals("add") ? "add" : "update", pastDisease == null ? "0" : pastDisease.getId(), imageGrid.getChildCount() > 0 ? collectFiles() : null, this);
                            } else {
                                showToast(getString(R.string.no_data_change));
                                dismiss();
                            }
                        }
                    }
                }
                break;
            case R.id.edtTxtDisease:
                // The field shows the chosen lookup's toString and keeps its id as the tag, which
                // buildInput later casts to Long.
                DialogUtils.showListDialog(getActivity(), lookupData, R.string.diseases, selectedIndex -> {
                    diseaseInput.setValue(lookupData.get(selectedIndex).toString());
                    diseaseInput.setTag(lookupData.get(selectedIndex).getId());
                });
                break;
            case R.id.imgBtn_close:
                dismiss();
                break;
            case R.id.ll_imgUpload:
                imagePicker.showImageOptions(false);
                break;
            case R.id.rbNo:
                // Hides the upload area, grid and label but leaves the grid's images in place.
                uploadLayout.setVisibility(View.INVISIBLE);
                imageGrid.setVisibility(View.INVISIBLE);
                recentUploadsLabel.setVisibility(View.INVISIBLE);
                treatmentChecked = false;
                break;
            case R.id.rbYes:
                uploadLayout.setVisibility(View.VISIBLE);
                imageGrid.setVisibility(View.VISIBLE);
                treatmentChecked = true;
                // The label reappears only when the existing record had server files.
                if (pastDisease != null) {
                    if (!pastDisease.getMedicalFiles().isEmpty())
                        recentUploadsLabel.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker handles the result and reports each chosen file back through onImageSelected.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker sees the permission result before the superclass does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setPastDiseaseService(PastDiseaseListener pastDiseaseService) {
        this.pastDiseaseService = pastDiseaseService;
    }

    private void addPickedImage(File file) {
        // Returns without adding anything if the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View myView = null;
        if (layoutInflater != null) {
            myView = layoutInflater.inflate(R.layout.item_img_upload_grid, imageGrid, false);
            // Each grid item is a 75 sdp square.
            myView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen._75sdp),getResources().getDimensionPixelSize(R.dimen._75sdp)));
        }

        if (myView != null) {
            ImageView imageView = myView.findViewById(R.id.imgView_pic);
            ImageButton removeImg = myView.findViewById(R.id.imgBtn_removeImg);

            RequestCreator creator = Picasso.get().load(file);

            creator.centerCrop();

            creator
                    .resize(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp)); /* resize the image to these dimensions */

            creator.transform(imageTransform);

            creator.into(imageView);

            // The File tag is how collectFiles recognises a newly picked image.
            imageView.setTag(R.string.surgical_treatment_img_upload, file);
            View gridItem = myView;
            removeImg.setOnClickListener(v -> {
                // Removing any image clears treatmentChecked, so an entry that started with
                // treatment counts as changed.
                treatmentChecked = false;
                imageGrid.removeView(gridItem);
                recentUploadsLabel.setVisibility(imageGrid.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
            });
            // Three columns laid out horizontally, so the fourth image starts a second row.
            imageGrid.setColumnCount(3);
            imageGrid.setOrientation(LinearLayout.HORIZONTAL);
            imageGrid.addView(myView);
        }
    }
    
    private void addUploadedImage(final ArrayList<MedicalFiles> files, int id, final int index) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View myView = null;
        if (layoutInflater != null) {
            myView = layoutInflater.inflate(R.layout.item_img_upload_grid, imageGrid, false);
            myView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen._75sdp),getResources().getDimensionPixelSize(R.dimen._75sdp)));
        }

        if (myView != null) {
            ImageView imageView = myView.findViewById(R.id.imgView_pic);
            // The empty-string tag marks a server file, so collectFiles leaves its slot null.
            imageView.setTag(R.string.surgical_treatment_img_upload, "");
            ImageButton removeImg = myView.findViewById(R.id.imgBtn_removeImg);

            RequestCreator creator = Picasso.get().load(files.get(id).getThumbnail());

            creator.centerCrop();

            creator
                    .resize(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp)); /* resize the image to these dimensions */

            creator.transform(imageTransform);

            creator.into(imageView);

            // Tapping a server thumbnail opens its signed URL in an image dialog.
            imageView.setOnClickListener(v -> AppUtils.showImageDialog(getContext(), files.get(id).getSignedURL()));
            View gridItem = myView;
            removeImg.setOnClickListener(v -> {
                treatmentChecked = false;
                imageGrid.removeView(gridItem);
                recentUploadsLabel.setVisibility(imageGrid.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
                // The removed file's server id is queued for deletion.
                deletedFileIds.add(files.get(id).getId());
            });
            imageGrid.setColumnCount(3);
            imageGrid.setOrientation(LinearLayout.HORIZONTAL);
            imageGrid.addView(myView);
        }
    }

    private File[] collectFiles() {
        // One slot per grid item: with two server images followed by one picked image the result
        // is [null, null, file].
        File[] files = new File[imageGrid.getChildCount()];
        for (int i = 0; i < imageGrid.getChildCount(); i++) {
            // Each grid item's root must be a FrameLayout whose first child is the image view
            // carrying the tag.
            FrameLayout fr = (FrameLayout) imageGrid.getChildAt(i);
            View imgView = fr.getChildAt(0);
            if ((imgView.getTag(R.string.surgical_treatment_img_upload) instanceof File)) {
                files[i] = (File) imgView.getTag(R.string.surgical_treatment_img_upload);
            }
        }
        return files;
    }

    private boolean hasChanges() {
        // The first clause is true for a new record, a different disease id (the tag's Long
        // printed as digits), or a changed treatment state. The ternary adds hasNewFile in update
        // mode with initial treatment; otherwise it requires Yes checked together with hasNewFile.
        // Example: in update mode with the same disease, Yes kept and nothing picked, both clauses
        // are false.
        return !(pastDisease != null &&
                pastDisease.getDisease().getId().equals(diseaseInput.getTag().toString())
                && initialTreatment == treatmentChecked)
                || (viewType.equals("update") && initialTreatment ? hasNewFile : (yesRadio.isChecked() && hasNewFile));
    }

    private boolean isDiseaseValid() {
        return FormValidators.validateRequired(diseaseInput);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        diseaseInput.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        yesRadio.setOnClickListener(this);
        noRadio.setOnClickListener(this);
    }

    private void setupViewType() {
        // In update mode, Yes is chosen when the record has files. performClick runs the matching
        // onClick branch to show or hide the upload UI, then the flags are set.
        if (viewType.equals("update")) {
            titleView.setText(getString(R.string.edit_past_disease));
            updateButton.setText(getString(R.string.update));
            if (!pastDisease.getMedicalFiles().isEmpty()) {
                yesRadio.performClick();
                initialTreatment = true;
                treatmentChecked = true;
                recentUploadsLabel.setVisibility(View.VISIBLE);
                yesRadio.setChecked(true);
            } else {
                initialTreatment = false;
                treatmentChecked = false;
                recentUploadsLabel.setVisibility(View.INVISIBLE);
                noRadio.performClick();
                noRadio.setChecked(true);
            }
        } else if (viewType.equals("view")) {
            titleView.setText(getString(R.string.view_past_disease));
            updateButton.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            diseaseInput.hideIcons();
            if (pastDisease.isTreatment())
                imageGrid.setVisibility(View.VISIBLE);
            else
                imageGrid.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText(getString(R.string.add_past_disease));
            updateButton.setText(getString(R.string.add));
        }
    }

    private void buildInput() {
        diseaseInput_request = new PastDiseaseInput();
        // The tag is a Long, set either by the list dialog or by fillDisease.
        diseaseInput_request.setDiseaseId((Long)diseaseInput.getTag());

        // Deletions and treatment=true are sent only while Yes is checked; No sends an empty id
        // array and false.
        if (yesRadio.isChecked() && deletedFileIds != null) {
            String[] deletedIds = new String [deletedFileIds.size()];
            for (int j = 0; j < deletedFileIds.size(); j++) {
                deletedIds[j] = deletedFileIds.get(j);
            }
            diseaseInput_request.setDeleteFileIds(deletedIds);
            diseaseInput_request.setTreatment(true);
        } else {
            diseaseInput_request.setDeleteFileIds(new String[0]);
            diseaseInput_request.setTreatment(false);
        }
    }

    private void fillDisease(PastDisease disease) {
        // Shows the first lookup detail's value. Long.parseLong throws NumberFormatException if
        // the disease id is not numeric.
        diseaseInput.setValue(disease.getDisease().getLookupDetails()[0].getValue());
        diseaseInput.setTag(Long.parseLong(disease.getDisease().getId()));
        if (disease.getMedicalFiles() != null && disease.getMedicalFiles().size() > 0) {
            recentUploadsLabel.setVisibility(View.VISIBLE);
            // Each server file becomes a thumbnail at its own index.
            for (int i = 0; i < disease.getMedicalFiles().size(); i++)
                addUploadedImage(disease.getMedicalFiles(), i, i);
        }
    }
}
