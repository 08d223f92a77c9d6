/*
 * Serializable so a list of previews can travel in a Bundle. Constructors set only url and title;
 * the position, size and thumbnail fields are left to callers.
 */
package com.zenbetra.integralwall.model;

import java.io.Serializable;

public class ProductPreview implements Serializable{
    public int imageViewY;
    public int imageViewX;
    public int imageViewWidth;
    public int imageViewHeight;
    public String url;
    public String thumbnailUrl;
    public String title;

    public ProductPreview() {
    }

    public ProductPreview(String url) {
        this.url = url;
    }

    public ProductPreview(String url, String title) {
        this.url = url;
        this.title = title;
    }

}
