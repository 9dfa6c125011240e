/*
 * Serializable pairing of an image url and description text with audio referenced twice, as an mp3
 * url and a separate mp3 file path. The class does not link the two, so callers must keep the path
 * in step with the url.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;

public class ImageTextModel implements Serializable {
    private String imageurl;
    private String discrept;
    private String mp3url;
    private String mp3path;//在sd卡上的路径


    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getDiscrept() {
        return discrept;
    }

    public void setDiscrept(String discrept) {
        this.discrept = discrept;
    }

    public String getMp3url() {
        return mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    public String getMp3path() {
        return mp3path;
    }

    public void setMp3path(String mp3path) {
        this.mp3path = mp3path;
    }
}
