/*
 * Abstract holder that passes its item view unchanged to BaseViewHolder.
 */
package app.ui.holder;

import android.view.View;

abstract public class AbstractItemHolder<T> extends BaseViewHolder<T> {

    public AbstractItemHolder(View itemView) {
        super(itemView);
    }
}
