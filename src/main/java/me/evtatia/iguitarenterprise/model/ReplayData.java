/*
 * Collects ReplayEntity records in a list and serializes them with Gson: addReplayEntity skips
 * null arguments, clearReplayEntity empties the list and toJson writes it as a JSON array. Each
 * ReplayEntity holds urls, tempo, beats, track, start, stop, score and related fields, can
 * serialize itself alone and can be copied from a ReplayScoreEntity, which extends it with a score
 * list.
 */
package me.evtatia.iguitarenterprise.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.util.ListUtil;

public class ReplayData implements Serializable
{
    /**
     * Package-private, so classes in this package can reach the list directly and bypass the null
     * check in addReplayEntity.
     */
    List<ReplayEntity> replay_data = new ArrayList<>();

    public void addReplayEntity(ReplayEntity replayEntity)
    {
        if (replayEntity != null)
        {
            replay_data.add(replayEntity);
        }
    }

    public void clearReplayEntity()
    {
        if (!ListUtil.isEmpty(replay_data))
        {
            replay_data.clear();
        }
    }

    public String toJson()
    {
        // The raw ArrayList token leaves element types to runtime, so a ReplayScoreEntity added to
        // the list is written with its scoreList as well.
        return new Gson().toJson(replay_data, new TypeToken<ArrayList>()
        {
        }.getType());
    }

    public static class ReplayEntity implements Serializable
    {
        public String bgt_url;
        public String url;
        public String mtype;
        public int tempo;
        public int beats;
        public int type;
        public int track;
        public int tracks;
        public int level;
        public int diff;
        public int pattern;
        public int start;
        public int stop;
        public int[] chord_stype;
        public int score;
        public int melody;
        public String bgt_v;
        /**
         * Defaults to true; initFromReplayScoreEntity copies it, but
         * ReplayScoreEntity.initFromReplayEntity does not, so there it stays true.
         */
        public boolean can_play = true;

        public String toJson()
        {
            return new Gson().toJson(this, new TypeToken<ReplayEntity>()
            {
            }.getType());
        }

        /**
         * Null input yields a fresh entity with defaults and can_play true. scoreList is not
         * carried over, and chord_stype is shared by reference rather than cloned.
         */
        public static ReplayEntity initFromReplayScoreEntity(ReplayScoreEntity entity)
        {
            ReplayEntity replayEntity = new ReplayEntity();
            if (entity != null)
            {
                replayEntity.level = entity.level;
                replayEntity.mtype = entity.mtype;
                replayEntity.melody = entity.melody;
                replayEntity.type = entity.type;
                replayEntity.bgt_url = entity.bgt_url;
                replayEntity.score = entity.score;
                replayEntity.beats = entity.beats;
                replayEntity.diff = entity.diff;
                replayEntity.chord_stype = entity.chord_stype;
                replayEntity.pattern = entity.pattern;
                replayEntity.start = entity.start;
                replayEntity.stop = entity.stop;
                replayEntity.tempo = entity.tempo;
                replayEntity.track = entity.track;
                replayEntity.tracks = entity.tracks;
                replayEntity.url = entity.url;
                replayEntity.can_play = entity.can_play;
                replayEntity.bgt_v = entity.bgt_v;
            }
            return replayEntity;
        }
    }
}
