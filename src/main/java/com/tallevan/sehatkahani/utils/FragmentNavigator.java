package com.tallevan.sehatkahani.utils;

import android.os.Bundle;

import androidx.appcompat.app.e_2;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class FragmentNavigator {

    /**
     * Hides any fragment already under tag and adds the transaction to the back stack, so Back
     * restores the previous state. extras are set on the fragment before it is shown.
     */
    public static void replaceFragment(String tag, Bundle extras, DialogFragment fragment, e_2 appCompatActivity) {
        FragmentTransaction fragmentTransaction = appCompatActivity.U().a();
        fragment.F1(extras);
        Fragment fragmentToHide = appCompatActivity.U().d(tag);
        if (fragmentToHide != null) {
            fragmentTransaction.n(fragmentToHide);
        }
        fragmentTransaction.f(null);
        fragment.show(fragmentTransaction, tag);
    }
}
