package com.elrifen.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * One ability: whether the model supports it, its value and the values it accepts.
 */
public class Capability<T> implements Serializable {
    private static final long serialVersionUID = 4613871502227904361L;

    private boolean support;
    private T value;
    private List<T> ranges;

    public boolean isSupport() {
        return support;
    }

    public T getValue() {
        return value;
    }

    public List<T> getRanges() {
        return ranges;
    }
}
