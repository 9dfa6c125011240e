/*
 * Keeps a rolling buffer of the 50 most recent AudioData frames in a singleton, filled by addData
 * and searched by time for native callers. getAudioDataJNI asks getAudioData for the frame nearest
 * a timestamp. getAudioData hands the match index to getData, which cuts a five-entry window
 * around it, and getAudioDataJNI packs that window into an AudioDataJNI, polling until frames
 * arrive. addData and getAudioData lock on the instance, so the window is cut from a consistent
 * list. saveData and readData persist both lists to one file with Java serialization, and
 * playRecord streams the buffered frames as 16-bit PCM on a background thread until
 * stopPlayRecord.
 */
package org.cocos2dx.cpp;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JNI 要用的数据包装类
 */

public class AudioDataHelper {
    /**
     * Window modes for getData: 5 takes five consecutive frames, while 10 takes ten and merges
     * them in pairs, so both yield five entries.
     */
    public static final int GET_5_DATA_MODE = 5;
    public static final int GET_10_DATA_MODE = 10;

    private static AudioDataHelper ourInstance = new AudioDataHelper();
    /**
     * Resolved once at class load; saveData and readData share this one file.
     */
    private static String filepath = Environment.getExternalStorageDirectory().getPath() + File.separator + "AudioData.bin";

    public static AudioDataHelper getInstance() {
        return ourInstance;
    }

    private AudioDataHelper() {
    }

    private ArrayList<AudioData> arrayList = new ArrayList<>();
    /**
     * Private and touched only by saveData and readData, which handle it after arrayList.
     */
    private ArrayList<Long> arrayCheckTime = new ArrayList<>();


    public void addData(AudioData data){
        synchronized (this){
            arrayList.add(data);
            // Caps the buffer at 50: the 51st add drops index 0, so the oldest frames slide out.
            if(arrayList.size() > 50) {
                arrayList.remove(0);
            }
        }
    }

    public AudioDataJNI getAudioDataJNI(long time, int mode, int errorTime){
        AudioDataJNI a = null;
        List<AudioData> d = getAudioData(time, mode);
        if(null == d){
            // Each miss sleeps 10 ms and recurses with errorTime + 1. Starting from 0, that gives
            // up to 100 retries, roughly one second, before null is returned.
            if(errorTime >= 100){
                Log.e("getAudioDataJNI","not found audio data!");
            }else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e("getAudioDataJNI","thread error!");
                }
                a = getAudioDataJNI(time, mode, errorTime + 1);
            }
        }else if(d.size() == 5){
            a = new AudioDataJNI();
            a.time = d.get(0).getTime();
            a.before2 = d.get(0).getData();
            a.before1 = d.get(1).getData();
            a.now = d.get(2).getData();
            a.delay1 = d.get(3).getData();
            a.delay2 = d.get(4).getData();
            Log.d("getAudioDataJNI","found audio data");
        }

        return a;
    }

    public void saveData(){

        File f = new File(filepath);
        if(f.exists()){
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(arrayList);
            oos.writeObject(arrayCheckTime);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void readData(){
        File f = new File(filepath);
        FileInputStream fis = null;
        if(f.exists()){
            try {
                fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    // Only the types that saveData writes are read back; any other class is refused.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Long's superclass Number travels in the stream with it, and [F names
                        // float arrays, the sample type that getData returns.
                        if (!Arrays.asList("java.util.ArrayList", "java.lang.Long", "java.lang.Number", "[F",
                                AudioData.class.getName()).contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not written by saveData");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // Must read in the same order that saveData wrote. If the second read fails,
                // arrayList has already been replaced.
                arrayList  = (ArrayList<AudioData>) ois.readObject();
                arrayCheckTime = (ArrayList<Long>) ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    private boolean isPlaying = false;
    public void playRecord(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                isPlaying = true;
                // Sets up a 32 kHz mono 16-bit stream with a 2048-byte buffer; in stream mode,
                // write blocks until the samples are queued.
                AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        32000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        2048, AudioTrack.MODE_STREAM);
                audioTrack.play();
                // isPlaying is checked once per frame, so stopPlayRecord takes effect only after
                // the current write returns.
                for(int i = 0; isPlaying && i < arrayList.size(); i++){
                    AudioData audioData = arrayList.get(i);
                    short vol = -32768;// 16 bit audio
                    short[] music = new short[audioData.getData().length];
                    for (int j = 0; j < audioData.getData().length; j++) {
                        // Scales each float sample by -32768, which also flips its sign: 0.25
                        // becomes -8192.
                        music[j] = (short) (vol * audioData.getData()[j]);
                    }

                    audioTrack.write(music, 0, music.length);
                }

                audioTrack.release();
            }
        }
        ).start();

    }

    public void stopPlayRecord(){
        isPlaying = false;
    }

    public List<AudioData> getAudioData(long time, int mode){
        synchronized (this){
            List<AudioData> dataList = null;

            int len = arrayList.size();
            long timeDiff = Long.MAX_VALUE;
            for(int i = 0; i < len; i++){
                AudioData d = arrayList.get(i);
                long tmpTime = Math.abs(d.getTime() - time);
                // The distance shrinks while approaching time and stops shrinking once past it, so
                // index i is one past the nearest frame; ties also stop here. If the last frame is
                // nearest, the loop never breaks and null is returned.
                if(tmpTime >= timeDiff){
                    dataList = getData( i
                            , mode
                            , len);
                    break;
                }
                timeDiff = tmpTime;
            }

            return dataList;
        }
    }

    private List<AudioData> getData(int i,int mode,int len){
        List<AudioData> retList = null;
        if(mode == GET_5_DATA_MODE){
            // Needs three frames before i and two from i onward, and subList(i - 3, i + 2) puts
            // the nearest frame, i - 1, in the middle. Example: len 50 and i 10 give frames 7 to
            // 11, with frame 9 centered.
            if(len - i >= 2 && i >= 3){
                retList = new ArrayList<>(arrayList.subList(i - 3, i + 2));
            }
        }else if(mode ==GET_10_DATA_MODE){
            if(len - i >= 5 && i >= 5){
                // Takes the ten frames i - 5 to i + 4. The nearest frame, i - 1, sits at index 4,
                // the first half of the third merged pair.
                List<AudioData> tmpList = arrayList.subList(i - 5, i + 5);
                retList = new ArrayList<>();
                for(int j = 0; j < 5; j++){
                    AudioData d1 = tmpList.get(j * 2);
                    AudioData d2 = tmpList.get(j * 2 + 1);
                    AudioData dReturn = new AudioData();

                    // Each returned entry joins the samples of two neighbouring frames and keeps
                    // the earlier frame's time.
                    float[] newData = new float[d1.getData().length + d2.getData().length];
                    System.arraycopy(d1.getData(),0,newData,0,d1.getData().length);
                    System.arraycopy(d2.getData(),0,newData,d1.getData().length,d2.getData().length);

                    dReturn.setData(newData);
                    dReturn.setTime(d1.getTime());
                    retList.add(dReturn);
                }
            }
        }
        return retList;
    }

}
