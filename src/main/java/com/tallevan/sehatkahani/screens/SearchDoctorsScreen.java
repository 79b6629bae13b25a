/*
 * Hosts the doctor search layout and exposes its filter box through FilterBoxProvider;
 * getFilterBox returns null until onPrepare has bound it from the layout.
 */
package com.tallevan.sehatkahani.screens;

import com.tallevan.sehatkahani.activities.SearchDoctorsActivity;
import com.tallevan.sehatkahani.callbacks.FilterBoxProvider;
import com.tallevan.sehatkahani.components.FilterBoxView;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class SearchDoctorsScreen extends BaseFragment implements FilterBoxProvider {
    private FilterBoxView filterBoxView;

    public SearchDoctorsScreen(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_search_doctors_activity;
    }

    @Override
    public FilterBoxView getFilterBox() {
        return filterBoxView;
    }

    @Override
    protected void onLoadContent() {
    }

    @Override
    protected void onPrepare() {
        this.filterBoxView = (FilterBoxView) findView(R.id.filterBoxView);

        // With a host present, it must be a SearchDoctorsActivity, which is asked to show the
        // search fragment.
        if (host != null) {
            ((SearchDoctorsActivity) host).showSearchFragment();
        }
    }

}
