/*
 * ReplayEntity extended with a list of ScoreStatus entries built from ScoreResult objects.
 * Instances come from a ReplayEntity, from JSON through parse, or direct construction; toJson is
 * overridden so the type token names this class and scoreList is written with the inherited
 * fields. parse returns null for a null or empty string.
 */
package me.evtatia.iguitarenterprise.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.ScoreResult;

public class ReplayScoreEntity extends ReplayData.ReplayEntity implements Serializable {
    /**
     * Starts empty rather than null; initFromReplayEntity never fills it.
     */
    public List<ScoreStatus> scoreList = new ArrayList<>();

    /**
     * Copies the same fields as ReplayEntity.initFromReplayScoreEntity except can_play and bgt_v,
     * which stay true and null; null input gives a default entity.
     */
    public static ReplayScoreEntity initFromReplayEntity(ReplayData.ReplayEntity replayEntity) {
        ReplayScoreEntity entity = new ReplayScoreEntity();

        if (replayEntity != null) {
            entity.level = replayEntity.level;
            entity.mtype = replayEntity.mtype;
            entity.melody = replayEntity.melody;
            entity.type = replayEntity.type;
            entity.bgt_url = replayEntity.bgt_url;
            entity.score = replayEntity.score;
            entity.beats = replayEntity.beats;
            entity.diff = replayEntity.diff;
            entity.chord_stype = replayEntity.chord_stype;
            entity.pattern = replayEntity.pattern;
            entity.start = replayEntity.start;
            entity.stop = replayEntity.stop;
            entity.tempo = replayEntity.tempo;
            entity.track = replayEntity.track;
            entity.tracks = replayEntity.tracks;
            entity.url = replayEntity.url;
        }

        return entity;
    }

    public static ReplayScoreEntity parse(String replayScoreEntity) {
        if (!TextUtils.isEmpty(replayScoreEntity)) {
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw instead of returning null.
            return gson.fromJson(replayScoreEntity, new TypeToken<ReplayScoreEntity>() {
            }.getType());
        }
        return null;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this, new TypeToken<ReplayScoreEntity>() {
        }.getType());
    }

    public static class ScoreStatus implements Serializable {
        public float curScore;
        public float curStatus;
        public float curTotalScore;
        public int statusIndex;

        /**
         * Copies the four score values; a null scoreResult leaves all of them zero.
         */
        public static ScoreStatus initFromScoreResult(ScoreResult scoreResult) {
            ScoreStatus scoreStatus = new ScoreStatus();
            if (scoreResult != null) {
                scoreStatus.curScore = scoreResult.curScore;
                scoreStatus.curStatus = scoreResult.curStatus;
                scoreStatus.curTotalScore = scoreResult.curTotalScore;
                scoreStatus.statusIndex = scoreResult.statusIndex;
            }
            return scoreStatus;
        }
    }
}
