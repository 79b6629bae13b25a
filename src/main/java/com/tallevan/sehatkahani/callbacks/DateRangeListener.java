/*
 * Holds a start and an end SimpleDate, each set and read through its own accessor pair.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.entities.SimpleDate;

public interface DateRangeListener {

    void setStartDate(SimpleDate date);
    void setEndDate(SimpleDate date);

    SimpleDate getStartDate();
    SimpleDate getEndDate();
}
