/*
 * One set of fields covers every type code at once: url, video, audio and audios, images and text
 * lists, a gtp string, and game_type with game_data sit side by side, and the class does not check
 * them against type. Being Serializable, a Thing with non-null game_data serializes only if
 * GameData is Serializable too.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * One topic. type: 0 link, 1 music, 2 video, 3 audio, 4 challenge, 5 game, 6 image-text.
 */
public class Thing implements Serializable {
    private String id;
    private String name;
    private String cover;
    private int type;
    private int level;
    private String url;
    private String video;
    private String audio;
    private List<String> audios;
    private List<String> images;
    private List<String> text;
    private String gtp;
    private int game_type;
    private GameData game_data;
    /**
     * The only field with a setter, so code can switch score display on or off for a topic it
     * already holds.
     */
    private boolean show_score;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo() {
        return video;
    }

    public String getAudio() {
        return audio;
    }

    public List<String> getAudios() {
        return audios;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getText() {
        return text;
    }

    public String getGtp() {
        return gtp;
    }

    public int getGame_type() {
        return game_type;
    }

    public GameData getGame_data() {
        return game_data;
    }

    public boolean isShow_score() {
        return show_score;
    }

    public void setShow_score(boolean show_score) {
        this.show_score = show_score;
    }
}
