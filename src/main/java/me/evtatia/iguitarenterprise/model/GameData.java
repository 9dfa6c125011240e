/*
 * Serializable game setup: a string count, a tuning array and a list of Sound entries, each
 * pairing a chord name with two int arrays, data and fret. Arrays and lists are stored and
 * returned by reference, so edits a caller makes to a returned array show up in this object.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

public class GameData implements Serializable {

    private List<Sound> soundData;
    /**
     * Not checked against the length of tuneArr or of any Sound's arrays.
     */
    private int stringNum;
    private int[] tuneArr;

    /**
     * @return the tuneArr
     */
    public int[] getTuneArr() {
        return tuneArr;
    }

    /**
     * @param tuneArr the tuneArr to set
     */
    public void setTuneArr(int[] tuneArr) {
        this.tuneArr = tuneArr;
    }


    public int getStringNum() {
        return stringNum;
    }


    public void setStringNum(int stringNum) {
        this.stringNum = stringNum;
    }


    public List<Sound> getSoundData() {
        return soundData;
    }


    public void setSoundData(List<Sound> soundData) {
        this.soundData = soundData;
    }

    public static class Sound implements Serializable {
        private String chordName;
        private int[] data;
        private int[] fret;

        public String getChordName() {
            return chordName;
        }

        public void setChordName(String chordName) {
            this.chordName = chordName;
        }

        public int[] getData() {
            return data;
        }

        public void setData(int[] data) {
            this.data = data;
        }

        public int[] getFret() {
            return fret;
        }

        public void setFret(int[] fret) {
            this.fret = fret;
        }
    }
}
