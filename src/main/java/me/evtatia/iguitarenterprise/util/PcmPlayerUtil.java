/*
 * Plays a raw PCM file as 32000 Hz mono 16-bit audio through a streaming AudioTrack that a
 * background thread feeds. init builds and starts the track and launches the reader, while play,
 * pause and stop act on the current track. A running reader checks the shared isStop flag and the
 * track reference, so it notices a stop or a newer init and leaves its loop.
 */
package me.evtatia.iguitarenterprise.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

import org.obvazo.utils.DebugUtils;

public class PcmPlayerUtil {

	private static volatile AudioTrack audioTrack;
	private static volatile boolean isStop;

	public static void init(final String pcmPath) {

		// Stops any earlier playback first; its reader thread leaves its loop once the track is replaced.
		if (audioTrack != null) {
			stop();
			audioTrack = null;
		}

		final int bufferSizeInBytes = AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 32000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);

		audioTrack.play();

		DebugUtils.d(System.currentTimeMillis() + "");
		isStop = false;
		// The reader keeps this local copy so it can tell whether init has since replaced the
		// shared track.
		final AudioTrack track = audioTrack;

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					FileInputStream fis = new FileInputStream(pcmPath);
					BufferedInputStream bis = new BufferedInputStream(fis);
					DataInputStream dis = new DataInputStream(bis);

					short[] music = new short[bufferSizeInBytes];
					// The remaining byte count halved gives the number of 16-bit samples to read.
					int sum = fis.available() / 2;
					int count = 0;
					short data;
					int len;
					while (!isStop && track == audioTrack && count < sum) {
						len = 0;
						while (!isStop && len < bufferSizeInBytes && count < sum) {
							data = dis.readShort();
							// readShort reads big-endian, so swapping the bytes treats the file as
							// little-endian, e.g. a read of 0x1234 is stored as 0x3412.
							music[len] = (short) (((data & 0x00ff) << 8) | ((data >> 8) & 0x00ff)); // 对换高低位
							len++;
							count++;
						}
						track.write(music, 0, len);
					}
					dis.close();
					fis.close();

					DebugUtils.d(System.currentTimeMillis() + "");
					// The reader releases its own track once it finishes or is stopped.
					track.release();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static void play() {
		isStop = false;
		if (audioTrack != null) {
			audioTrack.play();
		}
	}

	public static void pause() {
		if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.pause();
		}
	}

	public static void stop() {
		isStop = true;
		if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.stop();
		}
	}
}
