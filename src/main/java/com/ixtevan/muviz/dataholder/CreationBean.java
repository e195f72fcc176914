package com.ixtevan.muviz.dataholder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.io.Serializable;
import java.util.List;

/**
 * A design the user made, as stored in the local database and synced with the server.
 * localId is the database row id; creationId stays the same on every device and on the server
 * (DatabaseUtil gives a new creation one), so the server can tell an edit or a deletion from a
 * new creation. A deleted creation stays as a row with deleted set until it has been synced.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreationBean implements Serializable {

    private long localId;
    private String creationId;
    private long updatedTime;
    private boolean deleted;
    private List<RendererBean> renderData;

    public CreationBean() {
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getCreationId() {
        return creationId;
    }

    public void setCreationId(String creationId) {
        this.creationId = creationId;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<RendererBean> getRenderData() {
        return renderData;
    }

    public void setRenderData(List<RendererBean> renderData) {
        this.renderData = renderData;
    }
}
