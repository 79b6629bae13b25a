/*
 * Base for form screens that keeps three providers and an optional file. Callers hand each one in
 * through its setter, and subclasses read the protected fields directly. A subclass therefore sees
 * null for any provider that has not been set yet.
 */
package com.tallevan.sehatkahani.screens;

import com.tallevan.sehatkahani.callbacks.ExtraParamsProvider;
import com.tallevan.sehatkahani.callbacks.FieldsProvider;
import com.tallevan.sehatkahani.callbacks.FormParamsProvider;

import app.view.BaseView;

import java.io.File;

public abstract class AbstractFormFragment extends BaseFragment {
    protected FieldsProvider fieldsProvider;
    protected FormParamsProvider formParamsProvider;
    protected ExtraParamsProvider extraParamsProvider;

    /**
     * Attached file for the form; it stays null until setFile is called.
     */
    private File file;

    public AbstractFormFragment(BaseView baseView) {
        super(baseView);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFormParams(FormParamsProvider formParams) {
        this.formParamsProvider = formParams;
    }


    public void setExtraParams(ExtraParamsProvider extraParams) {
        this.extraParamsProvider = extraParams;
    }

    public void setFields(FieldsProvider fields) {
        this.fieldsProvider = fields;
    }

}
