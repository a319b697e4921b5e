/*
 * Static store of named resources in three lazily created lists: images, raw byte arrays and WAV
 * data. Loaders only append, so a repeated key adds a second entry and lookups return the first
 * match. getString decodes a byte array as UTF-8, and exists, getKeysStartingWith and list search
 * all three kinds.
 */
package veltenor;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

public class VBRes {
	static Vector<VBResImage> images;
	static Vector<VBResByteArray> byteArrays;
	static Vector<VBResWavFile> wavfiles;

	public static void load(String key, VBImage vbimage) {
		if (images == null) images = new Vector<VBResImage>();
		images.add(new VBResImage(key, vbimage));
	}

	public static void load(String key, byte[] bytes) {
		if (byteArrays == null) byteArrays = new Vector<VBResByteArray>();
		byteArrays.add(new VBResByteArray(key, bytes));
	}

	public static void loadWavFile(String key, byte[] bytes) {
		if (wavfiles == null) wavfiles = new Vector<VBResWavFile>();
		wavfiles.add(new VBResWavFile(key, bytes));
	}

	/**
	 * getImage, getByteArray and getWavFile return null for a key that was not loaded, also when
	 * nothing of their kind was.
	 */
	public static VBImage getImage(String key) {
		// A null list counts as empty, so the loop is skipped.
		int cnt = images == null ? 0 : images.size();
		for (int i = 0; i < cnt; i++) {
			VBResImage re = images.elementAt(i);
			if (re.key.equals(key)) {
				re.img.adjustFontSize(re.img.getWidth(), re.img.getWidth());
				return re.img;
			}
		}
		return null;
	}

	public static byte[] getByteArray(String key) {
		int cnt = byteArrays == null ? 0 : byteArrays.size();
		for (int i = 0; i < cnt; i++) {
			VBResByteArray re = byteArrays.elementAt(i);
			if (re.key.equals(key)) return re.ba;
		}
		return null;
	}

	public static VBWavFile getWavFile(String key) {
		int cnt = wavfiles == null ? 0 : wavfiles.size();
		for (int i = 0; i < cnt; i++) {
			VBResWavFile re = wavfiles.elementAt(i);
			// Returns re.wavFile.clone() rather than the stored object; VBSound.play sets loop and
			// volume on what it gets here.
			if (re.key.equals(key)) return re.wavFile.clone();
		}
		return null;
	}

	public static void debug(String txt) {
		System.out.println(txt);
	}

	/**
	 * Like the getters, this tolerates kinds that were never loaded.
	 */
	public static boolean exists(String path) {
		if (images != null) {
			int cnt = images.size();
			for (int i = 0; i < cnt; i++) {
				if (images.elementAt(i).key.equals(path)) return true;
			}
		}
		if (byteArrays != null) {
			int cnt = byteArrays.size();
			for (int i = 0; i < cnt; i++) {
				if (byteArrays.elementAt(i).key.equals(path)) return true;
			}
		}
		if (wavfiles != null) {
			int cnt = wavfiles.size();
			for (int i = 0; i < cnt; i++) {
				if (wavfiles.elementAt(i).key.equals(path)) return true;
			}
		}
		return false;
	}

	/**
	 * Returns full keys in load order: images first, then byte arrays, then WAV files. A key
	 * present in more than one list appears once per list.
	 */
	public static String[] getKeysStartingWith(String prefix) {
		Vector<String> ks = new Vector<String>();
		int cnt, i;

		cnt = images == null ? 0 : images.size();
		for (i = 0; i < cnt; i++) {
			VBResImage re = images.elementAt(i);
			if (re.key.startsWith(prefix)) ks.add(re.key);
		}
		cnt = byteArrays == null ? 0 : byteArrays.size();
		for (i = 0; i < cnt; i++) {
			VBResByteArray re = byteArrays.elementAt(i);
			if (re.key.startsWith(prefix)) ks.add(re.key);
		}
		cnt = wavfiles == null ? 0 : wavfiles.size();
		for (i = 0; i < cnt; i++) {
			VBResWavFile re = wavfiles.elementAt(i);
			if (re.key.startsWith(prefix)) ks.add(re.key);
		}
		// The array has exactly the collected count; with no matches it has zero length, never
		// null.
		String[] keys = new String[ks.size()];
		for (i = 0; i < keys.length; i++) {
			keys[i] = ks.elementAt(i);
		}
		return keys;
	}

	public static String[] list(String prefix) {
		Vector<String> ret = new Vector<String>();
		if (images != null) {
			int cnt = images.size();
			for (int i = 0; i < cnt; i++) {
				VBResImage re = images.elementAt(i);
				if (re.key.startsWith(prefix)) {
					// Strips the prefix and keeps only the part before the next "/": prefix "lvl/"
					// with "lvl/a/1.png", "lvl/a/2.png" and "lvl/b.txt" yields "a" and "b.txt". A
					// key equal to the prefix yields an empty string.
					String s = re.key.substring(prefix.length());
					if (s.contains("/")) s = s.substring(0, s.indexOf("/"));
					// Duplicates across entries and kinds are dropped here.
					if (!ret.contains(s)) ret.add(s);
				}
			}
		}
		if (byteArrays != null) {
			int cnt = byteArrays.size();
			for (int i = 0; i < cnt; i++) {
				VBResByteArray re = byteArrays.elementAt(i);
				if (re.key.startsWith(prefix)) {
					String s = re.key.substring(prefix.length());
					if (s.contains("/")) s = s.substring(0, s.indexOf("/"));
					if (!ret.contains(s)) ret.add(s);
				}
			}
		}
		if (wavfiles != null) {
			int cnt = wavfiles.size();
			for (int i = 0; i < cnt; i++) {
				VBResWavFile re = wavfiles.elementAt(i);
				if (re.key.startsWith(prefix)) {
					String s = re.key.substring(prefix.length());
					if (s.contains("/")) s = s.substring(0, s.indexOf("/"));
					if (!ret.contains(s)) ret.add(s);
				}
			}
		}
		String[] arr = new String[ret.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = ret.elementAt(i);
		}
		// Sorted in natural String order, unlike getKeysStartingWith.
		Arrays.sort(arr);
		return arr;
	}

	public static String getString(String key) {
		byte[] bytes = getByteArray(key);
		if (bytes == null) return null;
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run.
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
