/*
 * Abstract JsonLoadable base holding a typed list, initially empty, and one value, initially null,
 * for subclasses to set.
 */
package app.network.base;

import app.view.JsonLoadable;

import java.util.ArrayList;

public abstract class BaseListHolder<T> implements JsonLoadable {
    protected ArrayList<T> list = new ArrayList<>();
    protected T value;

    public final ArrayList<T> getList() {
        return list;
    }

    public final T getValue() {
        return value == null ? null : value;
    }
}
