/*
 * Full-screen dialog that pages through the children of a ViewFlipper. Previous and next buttons
 * step between pages, and the back view dismisses. show replaces any earlier fragment tagged
 * "dialog" and adds this one to the back stack.
 */
package com.tallevan.sehatkahani.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.sehatkahani.corp.app.R;

import app.base.BaseActivity;

public class ProtocolHelper extends BaseFragment {

    ViewFlipper viewFlipper;
    View previousButton;
    View nextButton;
    View backButton;

    private void bindClicks(){
        backButton.setOnClickListener(v -> dismiss());
        // ViewFlipper wraps around, so next on the last page shows the first, and previous on the
        // first shows the last.
        previousButton.setOnClickListener(v -> viewFlipper.showPrevious());
        nextButton.setOnClickListener(v -> viewFlipper.showNext());
    }

    public static void show(BaseActivity activity) {
        DialogFragment app = new ProtocolHelper();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        app.show(fragmentTransaction, "dialog");
    }

    @Override
    protected void setupViews(View rootView) {

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        viewFlipper = rootView.findViewById(R.id.view_flipper);
        previousButton = rootView.findViewById(R.id.left);
        nextButton = rootView.findViewById(R.id.right);
        backButton = rootView.findViewById(R.id.back);
        // Must follow the lookups above, because the click handlers dereference these fields.
        bindClicks();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-frame full-screen style; it stays cancelable, so the system back press also closes
        // it.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_clininical_protocol_dialog;
    }
}
