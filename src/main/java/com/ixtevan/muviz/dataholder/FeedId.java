package com.ixtevan.muviz.dataholder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The key of one design in a feed page the API returns. Two ids are equal when their keys are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedId implements Serializable {

    private String key;

    public FeedId() {
    }

    public FeedId(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeedId)) return false;
        String other = ((FeedId) o).key;
        return key == null ? other == null : key.equals(other);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
