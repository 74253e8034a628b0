/*
 * Holds one advertisement's image address and the address of the page to open for it; both are
 * plain strings and neither is checked.
 */
package com.quanotra.property.entity;

/**
 * 广告：图片地址和点击后打开的网页地址
 */
public class Advertis {
    private String adImgUrl;
    private String adHtmlUrl;

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public String getAdHtmlUrl() {
        return adHtmlUrl;
    }

    public void setAdHtmlUrl(String adHtmlUrl) {
        this.adHtmlUrl = adHtmlUrl;
    }
}
