package com.elrifen.jni.adapter;

import java.util.List;

/**
 * Serves the items of a list to a wheel.
 */
public final class WheelAdapter<T> {
    public final List<T> items;

    public WheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
