/*
 * Exposes the styleable attribute arrays of the app's generated R class as static fields of this
 * package; each field refers to the same array as its R.styleable counterpart.
 */
package com.tallevan.sehatkahani;

import com.sehatkahani.corp.app.R;

/**
 * Attribute arrays of the app's custom views, declared in res/values/attrs.xml.
 */
public final class Styleables {
    public static final int[] CustomImageButton = R.styleable.CustomImageButton;
    public static final int[] CustomToolbarView = R.styleable.CustomToolbarView;
    public static final int[] EditTextBoxView = R.styleable.EditTextBoxView;
    public static final int[] MenuItem = R.styleable.MenuItem;
    public static final int[] PlaceHolderView = R.styleable.PlaceHolderView;
    public static final int[] RedTitleValueView = R.styleable.RedTitleValueView;
    public static final int[] SquareGridBox = R.styleable.SquareGridBox;
    public static final int[] TextInputLayout = R.styleable.TextInputLayout;
    public static final int[] TextInputLayoutNew = R.styleable.TextInputLayoutNew;
    public static final int[] weeklyView = R.styleable.weeklyView;

    /**
     * The private constructor keeps this constant holder from being instantiated outside the
     * class.
     */
    private Styleables() {
    }
}
