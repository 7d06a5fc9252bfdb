/*
 * Plain holder for one entry of the backend's infos list, filled through its setters; of its eight
 * fields, only the image URL, content and link URL can be read back through getters here.
 */
package com.draletia.ditel.InfoList;

/**
 * One info item (banner or latest news) of the backend's infos list.
 */
public class InfoListPOJO {

    /**
     * All fields start as null and stay null until their setter is called; no default or check is
     * applied to any value.
     */
    private String id;
    private String imageURL;
    private String imageThumbURL;
    private String content;
    private String created_at;
    private String updated_at;
    private String typing;
    private String linkUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setImageThumbURL(String imageThumbURL) {
        this.imageThumbURL = imageThumbURL;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setTyping(String typing) {
        this.typing = typing;
    }

    /**
     * Returns the stored link exactly as set, or null when setLinkUrl was never called.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
