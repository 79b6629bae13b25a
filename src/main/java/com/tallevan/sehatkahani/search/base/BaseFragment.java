/*
 * Base dialog fragment that inflates the subclass's layout, hands the root to setupViews before
 * returning it so subclasses wire their views during onCreateView, and offers a short toast
 * helper.
 */
package com.tallevan.sehatkahani.search.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root =   inflater.inflate(getLayoutId(), container);
        setupViews(root);
        return root;
    }

    protected abstract int getLayoutId();
    protected abstract void setupViews(View view);

    public void showToast(String message){

        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
