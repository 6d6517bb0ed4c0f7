package com.lanvilor.sdk.models;

import com.lanvilor.utils.ConvertUtils;

import java.io.Serializable;

/**
 * Base of the models the API reads from and writes to JSON. Models are values: two of the same
 * class are equal as far as this class is concerned, and subclasses compare their own fields on
 * top of that (their equals and hashCode start from these).
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }

    /** The model as JSON. */
    @Override
    public String toString() {
        return ConvertUtils.getGson().toJson(this);
    }
}
