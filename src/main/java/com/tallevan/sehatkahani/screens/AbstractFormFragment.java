package com.tallevan.sehatkahani.screens;

import com.tallevan.sehatkahani.callbacks.ExtraParamsProvider;
import com.tallevan.sehatkahani.callbacks.FieldsProvider;
import com.tallevan.sehatkahani.callbacks.FormParamsProvider;

import app.view.BaseView;

import java.io.File;

/**
 * Base for form screens; the providers and file are injected through setters and may still be null
 * until set.
 */
public abstract class AbstractFormFragment extends BaseFragment {
    protected FieldsProvider fields;
    protected FormParamsProvider formParams;
    protected ExtraParamsProvider extraParams;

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
        this.formParams = formParams;
    }


    public void setExtraParams(ExtraParamsProvider extraParams) {
        this.extraParams = extraParams;
    }

    public void setFields(FieldsProvider fields) {
        this.fields = fields;
    }

}
