/*
 * Plain holder for one byte array, kept as the reference given.
 */
package me.evtatia.vz.visualizer;

public class AudioData {

    public byte[] bytes;

    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }
}
