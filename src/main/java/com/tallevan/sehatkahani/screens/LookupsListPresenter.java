/*
 * Shows lookup items in an indexed list and returns the tapped one to the caller. On prepare it
 * asks a LookupsListActivity host to load the type named by the launching intent's
 * "extraLookupType" extra, and the loaded items arrive through setLookups. A tap sets RESULT_OK
 * with the item under "extraLookupData" and finishes the activity.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.LookupsListActivity;
import com.tallevan.sehatkahani.adapters.IndexedLookupAdapter;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.List;

public class LookupsListPresenter extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private IndexedLookupAdapter adapter = new IndexedLookupAdapter();

    public LookupsListPresenter(BaseView host) {
        super(host);
    }

    /**
     * Returns null for any other host, so every caller checks the result first.
     */
    private LookupsListActivity getLookupsActivity() {
        if (host instanceof LookupsListActivity) {
            return (LookupsListActivity) host;
        } else return null;
    }

    private void findViews() {
        recyclerView = findView(R.id.rvSpecialities);
    }

    /**
     * Replaces every item and then rebuilds the section headers so they match the new contents.
     */
    public void setLookups(List<LookupData> items) {
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.buildSectionHeaders();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_lookups_list;
    }

    @Override
    protected void onPrepare() {
        findViews();
        recyclerView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    protected void onLoadContent() {
        adapter.setOnItemClickListener(pos -> {
            if (getLookupsActivity() != null) {
                Intent data = new Intent();
                // pos indexes adapter.items, the same list that setLookups fills.
                data.putExtra("extraLookupData", adapter.items.get(pos));
                getLookupsActivity().setResult(Activity.RESULT_OK, data);
                getLookupsActivity().finish();
            }
        });
    }


    @Override
    protected int getProgressBarId() {
        return R.id.pb;
    }

    @Override
    public void onRefresh() {
        // Both checks are needed: the load goes through the lookups activity, and the type comes
        // from the host activity's launching intent.
        if (getLookupsActivity() != null && getHostActivity() != null)
            getLookupsActivity().loadLookupsByType(getHostActivity().getIntent().getStringExtra("extraLookupType"));
    }
}
