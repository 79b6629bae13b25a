/*
 * Returns a FilterBoxView component to whoever asks the implementer.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.components.FilterBoxView;

public interface FilterBoxProvider {
    FilterBoxView getFilterBox();
}
