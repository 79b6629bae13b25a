/*
 * Full-screen dialog fragment that shows one past surgical treatment, passed in the arguments
 * under "keySelectedObj". onCreate reads the treatment, and setupViews then finds the views and
 * binds it: the reason, the first lookup value of the surgery, a formatted date and a three-column
 * grid of upload thumbnails. Tapping a thumbnail opens its signed URL in an image dialog, and the
 * close button dismisses the fragment.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.entities.MedicalFiles;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.tenpearls.android.components.TextView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PastTreatmentDialog extends BaseFragment implements View.OnClickListener {

    private ImageButton closeButton;

    private TextView topLabel, middleLabel, lastLabel;

    private TextView recentUploadsView;
    private GridLayout uploadsGrid;

    private SurgicalTreatment treatment;
    /**
     * One rounded-corner transformation is built per view setup and shared by every thumbnail
     * Picasso loads.
     */
    Transformation transformation;

    @Override
    protected void setupViews(View view) {
        closeButton = view.findViewById(R.id.imgBtn_close);

        topLabel = view.findViewById(R.id.txt_lblTop);
        middleLabel = view.findViewById(R.id.txt_lblMiddle);
        lastLabel = view.findViewById(R.id.txt_lblLast);

        recentUploadsView = view.findViewById(R.id.txtView_recentUploads);

        uploadsGrid = view.findViewById(R.id.gridImgUploads);

        // getDimension returns a float pixel value, and the cast drops its fractional part; the
        // second argument is a margin of 0.
        transformation = new RoundedCornersTransformation((int) this.getResources().getDimension(R.dimen.five_dp), 0);


        bindListeners();

        // treatment is set in onCreate; when it is null, every label keeps its layout text and no
        // thumbnails are added.
        bindTreatment(treatment);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    private void bindTreatment(SurgicalTreatment treatment) {

        if (treatment != null) {
            middleLabel.setText(treatment.getReason());
            // Only the first lookup detail is shown, and an empty details array throws here.
            topLabel.setText(treatment.getSurgery().getLookupDetails()[0].getValue());
            // The date is a string of epoch milliseconds; a non-numeric value throws
            // NumberFormatException.
            showDate(new Date(Long.parseLong(treatment.getDate())));

            // The recent-uploads label is made visible only when at least one medical file exists.
            if (treatment.getMedicalFiles() != null && treatment.getMedicalFiles().size() > 0) {

                recentUploadsView.setVisibility(View.VISIBLE);
                int index = 0;

                for (; index < treatment.getMedicalFiles().size(); index++) {
                    addUploadThumbnail(treatment.getMedicalFiles(), index, index);
                }
            }
        }
    }

    private void addUploadThumbnail(final ArrayList<MedicalFiles> photos, final int index, final int position) {
        ImageView imgView;
        View thumbView = null;

        // requireNonNull throws when the fragment has no activity.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            thumbView = inflater.inflate(R.layout.item_img_upload_grid, uploadsGrid, false);
            // Each cell is a fixed square of _75sdp on both sides.
            thumbView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp)));
        }

        if (thumbView != null) {
            imgView = thumbView.findViewById(R.id.imgView_pic);
            com.tallevan.sehatkahani.components.ImageButton removeButton = thumbView.findViewById(R.id.imgBtn_removeImg);
            // The remove button from the shared grid item layout is hidden, because uploads here
            // are only displayed.
            removeButton.setVisibility(View.GONE);

            RequestCreator requestCreator;
            // The thumbnail URL is loaded, center-cropped to the same square the cell uses, and
            // given rounded corners.
            requestCreator = Picasso.get().load(photos.get(index).getThumbnail());
            requestCreator.centerCrop();
            requestCreator.resize(getResources().getDimensionPixelSize(R.dimen._75sdp), getResources().getDimensionPixelSize(R.dimen._75sdp));
            requestCreator.transform(transformation);
            requestCreator.into(imgView);

            // A tap opens the signed URL of the file, not the thumbnail.
            imgView.setOnClickListener(v -> AppUtils.showImageDialog(getContext(), photos.get(index).getSignedURL()));

            // Three columns in horizontal order fill rows left to right, so seven files give rows
            // of three, three and one.
            uploadsGrid.setColumnCount(3);
            uploadsGrid.setOrientation(GridLayout.HORIZONTAL);
            uploadsGrid.addView(thumbView);
        }
    }

    private void showDate(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Formatted with the DateTimeUtils.dateFormatSlashed pattern in the device's default
            // locale.
            lastLabel.setText(new SimpleDateFormat(DateTimeUtils.dateFormatSlashed, Locale.getDefault()).format(date));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_patient_past_dialog_fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBtn_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the platform full-screen light theme without an action bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        Bundle bundle = getArguments();

        if (bundle != null) {
            treatment = bundle.getParcelable("keySelectedObj");
        }
    }
}
