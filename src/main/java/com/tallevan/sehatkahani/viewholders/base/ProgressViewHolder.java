/*
 * Row holding a progress bar, which bind switches to indeterminate mode whatever item it is given.
 */
package com.tallevan.sehatkahani.viewholders.base;

import android.view.View;
import android.widget.ProgressBar;

import com.sehatkahani.corp.app.R;

public class ProgressViewHolder extends BaseViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View v) {
        super(v);
        progressBar = v.findViewById(R.id.progressBar);
    }

    @Override
    public void bind(Object object) {
        progressBar.setIndeterminate(true);
    }
}
