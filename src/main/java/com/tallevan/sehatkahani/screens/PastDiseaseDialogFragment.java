/*
 * Read-only dialog showing one past disease record passed in the arguments. onCreate reads the
 * record. setupViews relabels a shared three-row layout, hides its middle row, builds the
 * rounded-corner transform and then binds the record. Binding shows the disease name, a yes or no
 * for whether files are attached, and one thumbnail per file in a three-column grid; tapping a
 * thumbnail opens that file's signed URL.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.MedicalFiles;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.tenpearls.android.components.TextView;

import java.util.ArrayList;
import java.util.Objects;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PastDiseaseDialogFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView topText, middleText, lastText, recentUploadsText;
    private TextView topLabel, middleLabel, lastLabel, titleText;
    private PastDisease pastDisease;
    private GridLayout uploadsGrid;
    /**
     * Rounded-corner transform for thumbnails; it is built in setupViews before binding, because
     * addUploadedImage applies it.
     */
    Transformation roundedTransform;


    /**
     * Inflates one grid cell for the file at index and sizes it to a 75sdp square; the grid is
     * passed as parent without attaching, and the cell is added only at the end.
     */
    private void addUploadedImage(ArrayList<MedicalFiles> bodyImageList, int index, int i) {
        LayoutInflater mInflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = null;
        if (mInflater != null) {
            itemView = mInflater.inflate(R.layout.item_img_upload_grid, uploadsGrid, false);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp)));
        }

        if(itemView != null) {
            ImageView imgView_pic = (com.tenpearls.android.components.ImageView) itemView.findViewById(R.id.imgView_pic);
            ImageButton imgBtn_removeImg = (ImageButton) itemView.findViewById(R.id.imgBtn_removeImg);

            // The remove button is hidden because this dialog only displays files.
            imgBtn_removeImg.setVisibility(View.GONE);

            RequestCreator imageRequestCreator = Picasso.get()
                    .load(bodyImageList.get(index).getThumbnail());
            // Picasso needs a target size for centerCrop, so the resize below must go with it.
            imageRequestCreator.centerCrop();
            imageRequestCreator.resize(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp));
            imageRequestCreator.transform(roundedTransform);
            imageRequestCreator.into(imgView_pic);
            // The lambda captures index, so each thumbnail opens its own file's signed URL rather
            // than the thumbnail image.
            imgView_pic.setOnClickListener(v -> AppUtils.openUrl(getContext(),bodyImageList.get(index).getSignedURL()));
            // Set again on every call with the same values, so cells fill rows of three from left
            // to right.
            uploadsGrid.setColumnCount(3);
            uploadsGrid.setOrientation(GridLayout.HORIZONTAL);
            uploadsGrid.addView(itemView);
        }
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
    }

    private void bindPastDisease(PastDisease pastDisease) {
        if (pastDisease != null) {
            topText.setText(pastDisease.getDisease().getLookupDetails()[0].getValue());
            // Shows yes only for a non-empty file list; null and empty both show no.
            lastText.setText(pastDisease.getMedicalFiles() != null && pastDisease.getMedicalFiles().size() > 0 ? getString(R.string.yes) : getString(R.string.no));

            // Without files, the attachment heading keeps its layout visibility and the grid stays
            // empty.
            if(pastDisease.getMedicalFiles() != null && pastDisease.getMedicalFiles().size() > 0){
                recentUploadsText.setVisibility(View.VISIBLE);
                for(int i = 0; i < pastDisease.getMedicalFiles().size(); i++ ) {
                    addUploadedImage(pastDisease.getMedicalFiles(), i, i);
                }
            }
        }
    }

    @Override
    protected void setupViews(View presentLayout) {
        closeButton = (ImageButton) presentLayout.findViewById(R.id.imgBtn_close);
        topText = (TextView) presentLayout.findViewById(R.id.txt_lblTop);
        middleText = (TextView) presentLayout.findViewById(R.id.txt_lblMiddle);
        lastText = (TextView) presentLayout.findViewById(R.id.txt_lblLast);
        recentUploadsText = (TextView) presentLayout.findViewById(R.id.txtView_recentUploads);
        uploadsGrid = (GridLayout) presentLayout.findViewById(R.id.gridImgUploads);
        topLabel = (TextView) presentLayout.findViewById(R.id.lblTop);
        middleLabel = (TextView) presentLayout.findViewById(R.id.lblMiddle);
        lastLabel = (TextView) presentLayout.findViewById(R.id.lblLast);
        titleText = (TextView) presentLayout.findViewById(R.id.mainTitle);

        topLabel.setText(getString(R.string.select_familyHistory));
        lastLabel.setText(getString(R.string.title_treatment));
        titleText.setText(getString(R.string.view_past_disease));
        recentUploadsText.setText(getString(R.string.attachment));

        // The past disease view has no value for the middle row of the shared layout, so both its
        // label and its value are hidden.
        middleLabel.setVisibility(View.GONE);
        middleText.setVisibility(View.GONE);

        // Corner radius from the five_dp dimension, with a margin of 0.
        roundedTransform = new RoundedCornersTransformation((int) getResources().getDimension(R.dimen.five_dp), 0);

        setClickListeners();
        // Bound last, after the transform exists; a null record leaves the text views as laid out.
        bindPastDisease(pastDisease);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBtn_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_patient_past_dialog_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The record comes from the "keySelectedObj" argument; without arguments it stays null
            // and nothing is bound.
            pastDisease = bundle.getParcelable("keySelectedObj");
        }
    }
}
