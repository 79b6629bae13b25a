/*
 * Base for paged list responses. loadJson replaces the list and lets the subclass fill it from the
 * data array through loadAttributes, then reads paging values from the optional meta object.
 * deleteItemAtPosition keeps total in step with the list.
 */
package com.tallevan.sehatkahani.entities.chat;

import app.network.base.BaseListHolder;
import app.util.JsonUtils;
import app.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public abstract class ChatHistoryListResponse <T> extends BaseListHolder<T> {
    protected String skip;
    protected int total;
    private int pageSize;

    /**
     * Decrements total along with the removal, so the count of remaining items matches what was
     * loaded.
     */
    public void deleteItemAtPosition(int position) {
        list.remove(position);
        total-=1;
    }

    public String getNextPage() {
        return skip;
    }

    public String getSkip() {
        return skip;
    }

    public int getTotal() {
        return total;
    }

    public boolean hasMoreData() {
        return list != null && list.size() < total && StringUtils.isBlank(skip);
    }

    @Override
    public void loadJson(JsonElement json) {
        if (JsonUtils.isNull(json))
            return;
        JsonObject root = json.getAsJsonObject();
        JsonArray data = JsonUtils.getElement(root, "data");
        // A fresh list is created on every load, so earlier items are dropped before
        // loadAttributes appends the new page.
        list = new ArrayList<T>();
        loadAttributes(data);

        // With no meta object, pageSize, total and skip keep their previous values.
        if (!root.has("meta"))
            return;
        JsonObject metaObject = JsonUtils.getObject(root, "meta");
        pageSize = JsonUtils.getInt(metaObject, "limit");
        total = JsonUtils.getInt(metaObject, "totalCount");
        skip = JsonUtils.getString(metaObject, "skip");

        // Clamps total to what was received on a short page: limit 20, totalCount 15 and 12 parsed
        // items gives total 12.
        if (total < pageSize && total > list.size())
            total = list.size();
    }

    protected abstract void loadAttributes(JsonArray data);

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
