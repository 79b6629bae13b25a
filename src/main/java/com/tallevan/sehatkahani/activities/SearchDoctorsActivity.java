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

import androidx.fragment.app.p;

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
        // The object returned by U().a() takes the new fragment for
        // flFragmentContainerSearchDoctor, and h() is then called on it.
        p transaction = U().a();
        transaction.b(R.id.flFragmentContainerSearchDoctor, new DoctorSearchFragment());
        transaction.h();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d.p.a.a.b(this).c(searchReceiver, new IntentFilter("actionConsultationCreated"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(searchReceiver!=null){
            d.p.a.a.b(this).e(searchReceiver);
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
