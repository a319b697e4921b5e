/*
 * Registry of string records by key, each paired with a saver that write runs after replacing the
 * value; three index-aligned vectors hold key, value and saver.
 */
package veltenor;

import java.util.Vector;

public class VBRecords {
	static Vector<String> records, keys;
	static Vector<Runnable> savers;
	public static void load(String key, String record, Runnable saver) {
		if (records == null) {
			records = new Vector<String>();
			keys = new Vector<String>();
			savers = new Vector<Runnable>();
		}
		// Duplicate keys are appended, and get and write only ever see the first of them.
		records.add(record);
		keys.add(key);
		savers.addElement(saver);
	}
	public static String get(String key) {
		if (records == null) return null;
		int cnt = keys.size();
		for (int i = 0; i < cnt; i++) {
			if (keys.elementAt(i).equals(key)) {
				return records.elementAt(i);
			}
		}
		return null;
	}
	public static void write(String key, String value) {
		if (records == null) return;
		int cnt = keys.size();
		for (int i = 0; i < cnt; i++) {
			if (keys.elementAt(i).equals(key)) {
				records.removeElementAt(i);
				records.insertElementAt(value, i);
				savers.elementAt(i).run();
				return;
			}
		}
	}
}
