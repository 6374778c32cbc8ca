/*
 * Holds one immutable channel entry: a title, a stream link and an image URL. It is Serializable,
 * so a list of entries can travel in an Intent extra to the player.
 */
package com.velsator;

import java.io.Serializable;

public class CurrentPlayListBean implements Serializable {
    private final String title, link, image;

    public CurrentPlayListBean(String title, String link, String image) {
        this.title = title;
        this.link = link;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
