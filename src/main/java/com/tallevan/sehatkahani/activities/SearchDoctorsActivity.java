/*
 * Hosts the doctor search screen through SearchDoctorsScreen and closes itself when an
 * "actionConsultationCreated" broadcast arrives. The receiver is registered in onCreate and
 * removed in onDestroy, so it is active only while the activity exists. showSearchFragment places
 * a new DoctorSearchFragment into the search container each time it is called.
 */
package com.tallevan.sehatkahani.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.fragments.DoctorSearchFragment;
import com.tallevan.sehatkahani.screens.SearchDoctorsScreen;
import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class SearchDoctorsActivity extends BaseActivity {

    /**
     * Assigned when the object is built and never reassigned, so it is not null when onCreate
     * registers it or when onDestroy checks it.
     */
    private BroadcastReceiver searchReceiver = new FinishReceiver();
    public void showSearchFragment() {
        // A new transaction adds the fragment to flFragmentContainerSearchDoctor and is committed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.flFragmentContainerSearchDoctor, new DoctorSearchFragment());
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, new IntentFilter("actionConsultationCreated"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(searchReceiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        }
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new SearchDoctorsScreen(view);
    }

    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
