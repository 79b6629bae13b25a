/*
 * Builds AndroidX AlertDialogs for picking from lists, confirming actions, showing messages and
 * sending the user to this app's system settings page. The list pickers inflate the dialog_list
 * layout, turn items into strings with toString, and hide the soft keyboard first when given an
 * Activity. Each picker closes the dialog as it reports a choice. The searchable variants reveal
 * the layout's SearchView and pass each query change to their adapter's filter. Because of that
 * filtering, a visible row position can differ from the item's place in the source list.
 */
package com.tallevan.sehatkahani.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.tallevan.sehatkahani.adapters.FilterableCaseAdapter;
import com.tallevan.sehatkahani.adapters.FilterableSpinnerAdapter;
import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;

public class DialogUtils {

    /**
     * Receives an index into the items the dialog was built from.
     */
    public interface IndexSelectionListener {
        void onIndexSelected(int index);
    }

    /**
     * Receives item text. In showSelectionDialog, onSelected and onHighlighted arrive from
     * different paths.
     */
    public interface StringSelectionListener {
        void onSelected(String selected);

        void onHighlighted(String selected);
    }

    /**
     * Uses the builder's own item list, so the listener gets the tapped index as its which
     * argument. The dialog is shown but not returned.
     */
    public static void showSingleChoiceDialog(Context context, String title, String[] choices, DialogInterface.OnClickListener listener) {
        if (context instanceof Activity) {
            AppUtils.hideKeyboardFromActivity((Activity) context);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setItems(choices, listener);
        dialogBuilder.setTitle(title);

        dialogBuilder.show();
    }

    /**
     * Returns null without showing anything when items is null or the Activity is already
     * destroyed. Showing a window on a destroyed Activity would fail.
     */
    public static <T> AlertDialog showListDialog(Context context, ArrayList<T> items, int title, final IndexSelectionListener listener) {
        if (items == null) {
            return null;
        }
        if (context instanceof Activity) {
            AppUtils.hideKeyboardFromActivity((Activity) context);
            if (((Activity) context).isDestroyed()) {
                return null;
            }
        }
        final String[] itemStrs = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemStrs[i] = items.get(i).toString();
        }
        View lv = LayoutInflater.from(context).inflate(R.layout.dialog_list, null, false);
        final ListView lstView = (ListView) lv.findViewById(R.id.lv);
        // The cast requires the layout's tvTitle view to be that library TextView type; otherwise
        // a ClassCastException is thrown here.
        final TextView tvTitle = (com.tenpearls.android.components.TextView) lv.findViewById(R.id.tvTitle);

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, itemStrs);

        lstView.setAdapter(stringArrayAdapter);
        // title is a string resource id, so setText resolves it to text.
        tvTitle.setText(title);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(lv);
        // show() both displays the dialog and returns it, which lets the click handler below
        // dismiss it.
        final AlertDialog dialog = dialogBuilder.show();
        // No filter is applied here, so position matches the index in items.
        lstView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onIndexSelected(position);
        });

        return dialog;
    }

    /**
     * Works like showListDialog, but adds filtering. Because filtering moves rows, the index
     * reported back is recovered by matching text rather than taken from the position.
     */
    public static <T> AlertDialog showSearchableListDialog(Context context, ArrayList<T> items, int title, final IndexSelectionListener listener) {
        if (items == null) {
            return null;
        }
        if (context instanceof Activity) {
            AppUtils.hideKeyboardFromActivity((Activity) context);
            if (((Activity) context).isDestroyed()) {
                return null;
            }
        }
        final String[] itemStrs = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemStrs[i] = items.get(i).toString();
        }


        View lv = LayoutInflater.from(context).inflate(R.layout.dialog_list, null, false);
        final ListView lstView = (ListView) lv.findViewById(R.id.lv);
        final TextView tvTitle = (com.tenpearls.android.components.TextView) lv.findViewById(R.id.tvTitle);
        final SearchView searchView = (SearchView) lv.findViewById(R.id.searchView);

        final FilterableSpinnerAdapter<String> adapter = new FilterableSpinnerAdapter<>(context, android.R.layout.simple_list_item_1, itemStrs);

        lstView.setAdapter(adapter);
        tvTitle.setText(title);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }
        });
        searchView.setVisibility(View.VISIBLE);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(lv);
        final AlertDialog dialog = dialogBuilder.show();
        // Clears the window background so only the inflated layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Maps the tapped row back to its original index by comparing text. When several items
        // have equal text, the first match wins, and 0 is kept if nothing matches. For example, if
        // only the third item is visible, at position 0, this still reports 2.
        lstView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows built from simple_list_item_1 are TextViews, which is why this cast holds.
            TextView tvItem = (TextView) view;
            String sel = tvItem.getText().toString();
            int selIndex = 0;
            for (int i = 0; i < itemStrs.length; i++) {
                if (itemStrs[i].equals(sel)) {
                    selIndex = i;
                    break;
                }
            }
            dialog.dismiss();
            listener.onIndexSelected(selIndex);
        });

        return dialog;
    }

    /**
     * The adapter receives a wrapper listener: its onSelected forwards the text and then dismisses
     * the dialog, and highlight events from the adapter go no further. A row click instead reads
     * the tagged text view and reports through onHighlighted. Returns null when items is null or
     * the Activity is destroyed.
     */
    public static AlertDialog showSelectionDialog(Context context, ArrayList<CaseWiseData> itemsWithCaseSpaces, int title, final StringSelectionListener listener) {
        if (itemsWithCaseSpaces == null) {
            return null;
        }

        if (context instanceof Activity) {
            AppUtils.hideKeyboardFromActivity((Activity) context);
            if (((Activity) context).isDestroyed()) {
                return null;
            }
        }
        View lv = LayoutInflater.from(context).inflate(R.layout.dialog_list, null, false);
        final ListView lstView = (ListView) lv.findViewById(R.id.lv);
        final TextView tvTitle = (com.tenpearls.android.components.TextView) lv.findViewById(R.id.tvTitle);
        final SearchView searchView = (SearchView) lv.findViewById(R.id.searchView);
        final String[] itemWithOriginalSpaces = new String[itemsWithCaseSpaces.size()];
        for (int i = 0; i < itemsWithCaseSpaces.size(); i++) {
            itemWithOriginalSpaces[i] = itemsWithCaseSpaces.get(i).toString();
        }
        // The dialog is created without being shown, so the wrapper listener can capture it before
        // the view is attached. It is displayed only after setView.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        StringSelectionListener selectionListener = new StringSelectionListener() {
            @Override
            public void onSelected(String selected) {
                listener.onSelected(selected);
                dialog.dismiss();
            }

            @Override
            public void onHighlighted(String selected) {

            }
        };

        final FilterableCaseAdapter adapter = new FilterableCaseAdapter(context, itemsWithCaseSpaces, selectionListener);

        lstView.setAdapter(adapter);
        tvTitle.setText(title);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }
        });
        searchView.setVisibility(View.VISIBLE);

        dialog.setView(lv);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        lstView.setOnItemClickListener((parent, view, position, id) -> {
            // Each row must hold an AppCompatTextView carrying this tag. Otherwise tvItem is null
            // or the cast fails.
            AppCompatTextView tvItem = (AppCompatTextView) view.findViewWithTag("ankhWalaText");
            String sel = tvItem.getText().toString();
            for (int i = 0; i < itemWithOriginalSpaces.length; i++) {
                if (itemWithOriginalSpaces[i].equals(sel)) {
                    break;
                }
            }
            dialog.dismiss();
            listener.onHighlighted(sel);
        });

        return dialog;
    }

    /**
     * Same flow as showListDialog, but for a ready String array with a String title. The type
     * parameter T plays no part.
     */
    public static <T> AlertDialog showStringListDialog(Context context, String title, String[] items, final IndexSelectionListener listener) {
        if (context instanceof Activity) {
            AppUtils.hideKeyboardFromActivity((Activity) context);
        }

        View lv = LayoutInflater.from(context).inflate(R.layout.dialog_list, null, false);
        final ListView lstView = (ListView) lv.findViewById(R.id.lv);
        final TextView tvTitle = (com.tenpearls.android.components.TextView) lv.findViewById(R.id.tvTitle);

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);

        lstView.setAdapter(stringArrayAdapter);
        tvTitle.setText(title);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(lv);
        final AlertDialog dialog = dialogBuilder.show();
        lstView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onIndexSelected(position);
        });

        return dialog;
    }

    /**
     * The Settings button opens this app's details page in system settings. With an Activity the
     * page is started for a result with request code 0; any other context uses a plain
     * startActivity.
     */
    public static void showPermissionSettingsDialog(Context context, int message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.permission_requried);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(AppUtils.getString(R.string.settings), (dialog, which) -> {
            //goto settings
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Produces a package: URI naming this app, which ACTION_APPLICATION_DETAILS_SETTINGS
            // reads to choose the app to show.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 0);
            } else {
                context.startActivity(intent);
            }
        });
        // A null listener means Cancel only closes the dialog.
        dialogBuilder.setNegativeButton(AppUtils.getString(R.string.cancel), null);
        dialogBuilder.show();
    }

    /**
     * Shows a fixed are-you-sure message. Only Yes reaches the listener, while No just closes the
     * dialog.
     */
    public static void showConfirmDialog(Context context, String title, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(R.string.are_you_sure);
        dialogBuilder.setPositiveButton(R.string.yes, listener);
        dialogBuilder.setNegativeButton(R.string.no, null);
        dialogBuilder.show();
    }

    /**
     * Two-button message dialog; both buttons report to the same listener, and a null negative text
     * leaves out the negative button.
     */
    public static void showDialog(String title, String message, String positiveText, String negativeText, Context context, DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // When cancelable is false, back presses and taps outside the dialog do not close it, so
        // only the buttons do.
        dialogBuilder.setCancelable(cancelable);
        // Since both buttons share this listener, it must tell them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        dialogBuilder.setPositiveButton(positiveText, listener);
        if (negativeText != null) {
            dialogBuilder.setNegativeButton(negativeText, listener);
        }
        dialogBuilder.show();
    }
}
