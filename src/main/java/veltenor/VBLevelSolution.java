/*
 * Records and replays the four direction keys of a run as big-endian 4-byte ints. A recorder, made
 * with no arguments, gets onTick(l, r, d, u) on every tick. Each time the keys change, it writes
 * the count of unchanged ticks since the last change, then the new key bits with the top bit set.
 * A player built from that data skips the first count and returns each key state for one tick plus
 * the count that follows it.
 */
package veltenor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VBLevelSolution {
	private ByteArrayOutputStream baos;
	private int tickCounter;
	private boolean thisIsPlayer;
	private byte[] playerData;
	private int playerDataIndex;
	private boolean[] playerKeyStates;
	private int oldButtonState;
	
	public VBLevelSolution() {
		thisIsPlayer = false;
	}
	
	public VBLevelSolution(byte[] playerData) {
		this.playerData = playerData;
		playerDataIndex = 4;
		thisIsPlayer = true;
	}
	
	public boolean isPlayer() {
		return thisIsPlayer;
	}
	
	public boolean isRecording() {
		return baos != null;
	}
	
	/**
	 * Returns the same array while the count runs down, and null once the data ends, including
	 * right after the last state, which has no count.
	 */
	public boolean[] onTick() {
		if (tickCounter > 0) {
			tickCounter--;
			return playerKeyStates;
		}
		
		if (playerDataIndex >= playerData.length) {
			return null;
		}
		int n = byteArrayToInt(playerData, playerDataIndex);
		playerDataIndex += 4;
		
		n = n ^ 0x80000000;
		
		// Bit 0 is up, bit 1 down, bit 2 right and bit 3 left; the returned array lists them in
		// that order.
		boolean u = (n % 2 == 1);
		n = n >> 1;
		boolean d = (n % 2 == 1);
		n = n >> 1;
		boolean r = (n % 2 == 1);
		n = n >> 1;
		boolean l = (n % 2 == 1);
		
		playerKeyStates = new boolean[4];
		playerKeyStates[0] = u;
		playerKeyStates[1] = d;
		playerKeyStates[2] = r;
		playerKeyStates[3] = l;
		
		if (playerDataIndex >= playerData.length) {
			return null;
		}
		tickCounter = byteArrayToInt(playerData, playerDataIndex);
		playerDataIndex += 4;
		
		return playerKeyStates;
	}
	
	public void onTick(boolean l, boolean r, boolean d, boolean u) {
		int n = 0;
		if (l) {
			n++;
		}
		n = n << 1;
		if (r) {
			n++;
		}
		n = n << 1;
		if (d) {
			n++;
		}
		n = n << 1;
		if (u) {
			n++;
		}
		
		if (n != oldButtonState) {
			append(n);
		} else {
			append();
		}
		
		oldButtonState = n;
	}
	
	/**
	 * Ticks before the first change of keys are not counted, because the stream does not exist
	 * yet.
	 */
	private void append() {
		if (baos != null)
		tickCounter++;
	}
	
	private void append(int n) {
		if (baos == null) {
			baos = new ByteArrayOutputStream();
			tickCounter = 0;
		}
		
		try {
			baos.write(intToByteArray(tickCounter));
			tickCounter = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			baos.write(intToByteArray(n | 0x80000000));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Throws NullPointerException if no key change was ever recorded.
	 */
	public byte[] getData() {
		byte[] playerData = baos.toByteArray();
		
		debug(playerData);
		
		return playerData;
	}
	
	static byte[] intToByteArray(int n) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((n >> 24) & 0xFF);
		bytes[1] = (byte) ((n >> 16) & 0xFF);
		bytes[2] = (byte) ((n >> 8) & 0xFF);
		bytes[3] = (byte) (n & 0xFF);
		return bytes;
	}
	
	static int byteArrayToInt(byte[] bytes, int index) {
		int n = 0;
		for (int i = 0; i < 4; i++) {
			n = (n << 8) + (bytes[index + i] & 0xFF);
		}
		return n;
	}
	
	private static void debug(byte[] playerData) {}
}
