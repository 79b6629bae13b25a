/*
 * Notified with the SpecialEditData concerned when a special edit is saved or deleted.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.entities.SpecialEditData;

public interface SpecialEditListener {
    void onSpecialEditSaved(SpecialEditData specialEditData);
    void onSpecialEditDeleted(SpecialEditData specialEditData);
}
