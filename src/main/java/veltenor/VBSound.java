/*
 * Software mixer: startOutput opens an output through a VBSoundOutputInterface and starts a
 * thread. Whenever 20 ms of space is free, that thread lets each playing VBWavFile fill a zeroed
 * buffer and writes the buffer out. play, stop and isPlaying change the playing list under the
 * same lock as the mixer. setOutputInterface must be called before startOutput. enabled starts
 * false, so nothing is written until enable(true).
 */
package veltenor;

import java.util.Vector;

public class VBSound {

	public static void setOutputInterface(VBSoundOutputInterface soif) {
		soundOutputInterface = soif;
	}
	
	private static volatile boolean audioOutMustStop;
	private static Object audioOut;
	private static int[] buffer20;
	private static Vector<VBWavFile> playingWavFiles;
	private static Vector<String> playingWavFileKeys;
	private static int sampleRate;
	private static VBSoundOutputInterface soundOutputInterface;
	
	public static void startOutput(final int sampleRate, int bufferSize) {
		audioOutMustStop = false;
		VBSound.sampleRate = sampleRate;
		// Samples per 20 ms, multiplied before dividing: 44100 Hz gives 882.
		final int buffer20ms = 20 * sampleRate / 1000;
		try {
			audioOut = soundOutputInterface.startOutput(sampleRate, bufferSize);
			playingWavFiles = new Vector<VBWavFile>();
			playingWavFileKeys = new Vector<String>();
			new Thread() {
				public void run() {
					while (!audioOutMustStop) {
						// Half of available is compared with the sample count, as two bytes per
						// 16-bit sample; with less room the thread sleeps 20 ms.
						if (soundOutputInterface.available(audioOut) / 2 < buffer20ms) {
							try {
								sleep(20);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (buffer20 == null) buffer20 = new int[buffer20ms];
							int i;
							for (i = 0; i < buffer20.length; i++) buffer20[i] = 0;
							synchronized (playingWavFiles) {
								int cnt = playingWavFiles.size();
								if (cnt == 0) continue;
								for (i = 0; i < cnt; i++) {
									// A true result drops the file and its key at the same index;
									// i-- and cnt-- keep the next entry from being skipped.
									if (playingWavFiles.elementAt(i).readSomeData(buffer20)) {
										playingWavFiles.remove(i);
										playingWavFileKeys.remove(i);
										i--;
										cnt--;
									}
								}
							}
							// While disabled, the files are still read on each pass; only the
							// write is skipped.
							if (VBSound.enabled) writeMonoBig16(buffer20);
						}
					}
					// Nulling the lists afterwards turns play, stop and isPlaying into no-ops.
					soundOutputInterface.stopOutput(audioOut);
					audioOut = null;
					playingWavFiles = null;
					playingWavFileKeys = null;
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (audioOut != null) {
				audioOutMustStop = true;
				soundOutputInterface.stopOutput(audioOut);
			}
		}
	}

	public static void stopOutput() {
		// Only raises the flag; the thread notices it at the top of its next pass.
		audioOutMustStop = true;
	}

	public static void writeMonoBig16(int[] data) {
		soundOutputInterface.writeMonoBig16(audioOut, data);
	}
	
	public static void play(String key, boolean loop, int volume) {
		if (playingWavFiles == null) return;
		synchronized (playingWavFiles) {
			VBWavFile wf = VBRes.getWavFile(key);
			if (wf == null) return;
			wf.setLoop(loop);
			wf.setVolume(volume);
			playingWavFiles.add(wf);
			playingWavFileKeys.add(key);
		}
	}
	
	public static void play(String key, boolean loop) {
		play(key, loop, 100);
	}
	
	public static void play(String key) {
		play(key, false);
	}
	
	public static void stop(String key) {
		// Like play, calls before startOutput or after the output thread ends do nothing.
		if (playingWavFiles == null) return;
		synchronized (playingWavFiles) {
			int cnt = playingWavFileKeys.size();
			for (int i = 0; i < cnt; i++) {
				if (playingWavFileKeys.elementAt(i).equals(key)) {
					playingWavFileKeys.remove(i);
					playingWavFiles.remove(i);
					i--;
					cnt--;
				}
			}
		}
	}

	public static boolean isPlaying(String key) {
		if (playingWavFiles == null) return false;
		synchronized (playingWavFiles) {
			int cnt = playingWavFileKeys.size();
			for (int i = 0; i < cnt; i++) {
				if (playingWavFileKeys.elementAt(i).equals(key)) {
					return true;
				}
			}
		}
		return false;
	}

	
	private static boolean wasEnabled;
	private static boolean enabled;
	
	public static void enable(boolean enable) {
		enabled = enable;
	}
	
	public static void disableIfNeeded() {
		// Two calls in a row record false the second time, so enableIfNeeded then does not restore
		// sound.
		wasEnabled = enabled;
		if (enabled) enable(false);
	}

	public static void enableIfNeeded() {
		if (wasEnabled && !enabled) enable(true);
	}
}
