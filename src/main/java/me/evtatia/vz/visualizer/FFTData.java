/*
 * Plain holder for a single byte array, stored by reference.
 */
package me.evtatia.vz.visualizer;

public class FFTData {

    public byte[] bytes;

    public FFTData(byte[] bytes) {
        this.bytes = bytes;
    }
}
