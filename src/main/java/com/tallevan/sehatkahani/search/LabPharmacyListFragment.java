/*
 * Full-screen dialog listing LabPharmacy.getList entries in a vertical RecyclerView. The adapter
 * calls openWebsite with the tapped entry, which hands the website to an ACTION_VIEW intent. The
 * toolbar's back icon, tinted black, dismisses the dialog. Unlike the other dialogs here, this one
 * stays cancelable.
 */
package com.tallevan.sehatkahani.search;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.adapters.LabPharmacyAdapter;
import com.tallevan.sehatkahani.entities.LabPharmacy;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class LabPharmacyListFragment extends BaseFragment {

    Toolbar toolbar;
    RecyclerView recyclerView;

    /**
     * The adapter passes items as Object, so any entry that is not a LabPharmacy throws
     * ClassCastException at the cast.
     */
    private void openWebsite(Object object) {

        LabPharmacy labPharmacy = (LabPharmacy) object;

        String url = labPharmacy.getWebsite();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles the URL.
        startActivity(i);

    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction. Adding to the back stack
     * lets the back button pop this dialog.
     */
    public static void showLabPharmacyList(BaseActivity activity){
        DialogFragment app = new LabPharmacyListFragment();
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

        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        List<LabPharmacy> labPharmacies = LabPharmacy.getList();
        LabPharmacyAdapter labPharmacyAdapter = new LabPharmacyAdapter(labPharmacies, this::openWebsite);
        recyclerView.setAdapter(labPharmacyAdapter);
        Drawable icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_back_revamp);
        // Wrapping through DrawableCompat lets setTint apply on older platform versions too.
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, Color.BLACK);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(v -> dismiss());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_lab_pharmacy_list;
    }
}
