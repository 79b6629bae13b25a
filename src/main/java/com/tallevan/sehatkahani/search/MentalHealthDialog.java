package com.tallevan.sehatkahani.search;

import androidx.appcompat.app.AlertDialog;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

/**
 * Mental health tile of the home dashboard: these consultations go through the call center, so
 * the dialog offers to dial the support number.
 */
public class MentalHealthDialog {

    public static void show(BaseActivity activity) {
        if (activity == null || activity.isFinishing()) return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.Contact_call_center)
                .setPositiveButton(R.string.call, (dialog, which) -> AppUtils.dialSupportNumber(activity))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
