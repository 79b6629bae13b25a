/*
 * Shows a DialogFragment under a tag. In the same transaction it removes any fragment already
 * holding that tag and adds the change to the back stack, so pressing back undoes it. Arguments
 * are attached before show() commits the transaction, because they cannot be set on a fragment
 * once it is added and its state saved.
 */
package com.tallevan.sehatkahani.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class FragmentNavigator {

    public static void replaceFragment(String tag, Bundle extras, DialogFragment fragment, AppCompatActivity appCompatActivity) {
        FragmentTransaction fragmentTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
        fragment.setArguments(extras);
        Fragment fragmentToHide = appCompatActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragmentToHide != null) {
            fragmentTransaction.remove(fragmentToHide);
        }
        fragmentTransaction.addToBackStack(null);
        fragment.show(fragmentTransaction, tag);
    }
}
