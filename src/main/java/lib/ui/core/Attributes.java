package lib.ui.core;

import com.sehatkahani.corp.app.R;

/**
 * Attribute arrays shared by the app's text components, declared in res/values/attrs.xml.
 */
public final class Attributes {
    /**
     * The typeface attribute of text components.
     */
    public static final int[] Generic = R.styleable.Generic;

    private Attributes() {
    }
}
