/*
 * Holds one feed entry's details, which the adapter reads from the database with getValue and
 * passes on to populateViewHolder. Every field is a plain bean property. toString renders the bean
 * as JSON through Jackson, while equals and hashCode depend on the renderer data list alone.
 */
package com.ixtevan.muviz.view.renderer.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

public class RendererDetailsBean implements Serializable {

    private String createdById, createdByName, id, fcmToken, shareUrl;
    /**
     * Counts and times are primitive longs, so they read as 0 when never set.
     */
    private long totalLiveCount, totalFavCount, lastUpdatedTime, compatFromVersion, score;
    /**
     * This list alone decides equals and hashCode.
     */
    private List<RendererBean> data;
    private List<Integer> shapesUsed;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public long getCompatFromVersion() {
        return compatFromVersion;
    }

    public void setCompatFromVersion(long compatFromVersion) {
        this.compatFromVersion = compatFromVersion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public long getTotalLiveCount() {
        return totalLiveCount;
    }

    public void setTotalLiveCount(long totalLiveCount) {
        this.totalLiveCount = totalLiveCount;
    }

    public long getTotalFavCount() {
        return totalFavCount;
    }

    public void setTotalFavCount(long totalFavCount) {
        this.totalFavCount = totalFavCount;
    }

    public List<Integer> getShapesUsed() {
        return shapesUsed;
    }

    public void setShapesUsed(List<Integer> shapesUsed) {
        this.shapesUsed = shapesUsed;
    }

    public List<RendererBean> getData() {
        return data;
    }

    public void setData(List<RendererBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The default Object string is the fallback, so if serialisation fails the stack trace is
        // printed and a non-null string is still returned.
        String jsonString = super.toString();
        try {
            // A new ObjectMapper is made on each call, and Jackson writes out every property that
            // has a public getter.
            ObjectMapper objectMapper = new ObjectMapper();
            jsonString = objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only data, and ids, counts and other fields are ignored. Anything but a
        // RendererDetailsBean is unequal, and unset data equals only unset data.
        if (!(o instanceof RendererDetailsBean)) return false;
        RendererDetailsBean other = (RendererDetailsBean) o;
        return other.getData() == null ? getData() == null : other.getData().equals(getData());
    }

    @Override
    public int hashCode() {
        // Matches equals: beans with equal data lists get the same hash and unset data hashes to
        // 0, so two beans that differ only in id or counts count as one key in a set or map.
        return data == null ? 0 : data.hashCode();
    }
}
