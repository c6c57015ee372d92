/*
 * Stand-in for the phone's microphone under Robolectric: the source that AudioRecord reads from.
 * It plays a sequence of loud bursts ("claps") and silence in real time, at the sample rate that
 * the app records with. Like the phone's audio input it hands over at most one period (100 ms)
 * a read, and a read takes as long as the audio it returns.
 */
package standin;

import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
	static final int SAMPLE_RATE = 44100, PERIOD = SAMPLE_RATE / 10;
	final long start = System.currentTimeMillis();
	final int[] loudMillis;
	final int gapMillis;
	final short amplitude;

	/** Bursts of the given lengths at the given amplitude, gapMillis of silence before each. */
	public Microphone(short amplitude, int gapMillis, int... loudMillis) {
		this.amplitude = amplitude;
		this.gapMillis = gapMillis;
		this.loudMillis = loudMillis;
	}

	/** Puts this microphone in the phone. */
	public Microphone install() {
		ShadowAudioRecord.setSource(this);
		return this;
	}

	boolean loudAt(long millis) {
		long t = millis - start;
		for (int loud : loudMillis) {
			if (t < gapMillis) return false;
			t -= gapMillis;
			if (t < loud) return true;
			t -= loud;
		}
		return false;
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		long from = System.currentTimeMillis();
		size = Math.min(size, PERIOD);
		for (int i = 0; i < size; i++) {
			boolean loud = loudAt(from + i * 1000L / SAMPLE_RATE);
			data[offset + i] = loud ? (short) (i % 2 == 0 ? amplitude : -amplitude) : 0;
		}
		try {
			// The blocking flag is ignored: each read waits as long as the audio it returns, while
			// AudioRecord's non-blocking read returns at once with what is buffered.
			Thread.sleep(Math.max(1, size * 1000L / SAMPLE_RATE));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}
}
