// Stand-in for the crosswall photo picker's me.crosswall.photo.pick.PickConfig (library not
// served): only the members the app calls. Builder.build() opens PickPhotosActiviy for a result.
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Builder keeps the pick mode, maximum count, span count and toolbar colour (defaults single pick,
 * 9, 4 and 0). build() starts PickPhotosActiviy for a result with PICK_REQUEST_CODE and these
 * extras, from the given activity or else the fragment, and returns an empty PickConfig.
 */
public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;

    public static final int PICK_REQUEST_CODE = 10607;

    public static final String EXTRA_STRING_ARRAYLIST = "extra_string_array_list";
    public static final String EXTRA_PICK_MODE = "extra_pick_mode";
    public static final String EXTRA_MAX_SIZE = "extra_max_size";
    public static final String EXTRA_SPAN_COUNT = "extra_span_count";
    public static final String EXTRA_TOOLBAR_COLOR = "extra_toolbar_color";

    private PickConfig() {
    }

    public static class Builder {
        private Activity activity;
        private Fragment fragment;
        private int pickMode = MODE_SINGLE_PICK;
        private int maxPickSize = 9;
        private int spanCount = 4;
        private int toolbarColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder pickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder toolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        public PickConfig build() {
            Context context = activity != null ? activity : fragment.getActivity();
            Intent intent = new Intent(context, PickPhotosActiviy.class)
                    .putExtra(EXTRA_PICK_MODE, pickMode)
                    .putExtra(EXTRA_MAX_SIZE, maxPickSize)
                    .putExtra(EXTRA_SPAN_COUNT, spanCount)
                    .putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
            if (activity != null) {
                activity.startActivityForResult(intent, PICK_REQUEST_CODE);
            } else {
                fragment.startActivityForResult(intent, PICK_REQUEST_CODE);
            }
            return new PickConfig();
        }
    }
}
