/*
 * A fragment that only inflates the fragment_empty layout. It passes false for attachment because
 * the fragment manager adds the returned view to the container itself.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(com.sehatkahani.corp.app.R.layout.fragment_empty, container, false);
    }
}
