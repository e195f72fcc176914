/*
 * The design record that screens hand to each other and that the API sends and receives: a list of
 * render layers plus feed details such as id, author name, love count, tags and the minimum app
 * version.
 */
package com.ixtevan.muviz.dataholder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.io.Serializable;
import java.util.List;

/**
 * A design as the screens pass it around (intent extra "wrapperObj") and as the API sends it:
 * its layers plus the feed details (id, author, loves, tags...). A local creation has only the
 * layers and the pro flag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DesignData implements Serializable {

    /**
     * Server id of a shared design; a design not shared yet has none.
     */
    private String designId;
    private String userId;
    private String name;
    /**
     * Shown through Commons.format in the shared list.
     */
    private long loves;
    private List<RendererBean> renderData;
    private List<String> tags;
    private String inAppUrl;
    /**
     * Lowest app version able to draw the design; SharedFragment treats values above 127 as
     * needing an update and opens the store page instead of the preview.
     */
    private long compatFrom;
    /**
     * Read by Commons.isPro when a row decides whether to show the pro or free-on-video tag.
     */
    private boolean pro;

    public DesignData() {
    }

    public String getDesignId() {
        return designId;
    }

    public void setDesignId(String designId) {
        this.designId = designId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLoves() {
        return loves;
    }

    public void setLoves(long loves) {
        this.loves = loves;
    }

    public List<RendererBean> getRenderData() {
        return renderData;
    }

    public void setRenderData(List<RendererBean> renderData) {
        this.renderData = renderData;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getInAppUrl() {
        return inAppUrl;
    }

    public void setInAppUrl(String inAppUrl) {
        this.inAppUrl = inAppUrl;
    }

    public long getCompatFrom() {
        return compatFrom;
    }

    public void setCompatFrom(long compatFrom) {
        this.compatFrom = compatFrom;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }
}
