/*
 * Stores typed settings as three parallel vectors of strings, where index i of keys, types and
 * values forms one entry. Each put method overwrites the type and value of an entry with a
 * matching key or appends a new one, so keys stay unique; each get method returns the value parsed
 * for its own type, or the given default when the key is absent. toString and fromString turn the
 * store into a length-prefixed text form and back.
 */
package veltenor;

import java.util.Vector;

public class VBDataStore {

  Vector<String> keys;
  Vector<String> types;
  Vector<String> values;

  public VBDataStore() {
    keys = new Vector<String> ();
    types = new Vector<String> ();
    values = new Vector<String> ();
  }

  @Override
  public String toString() {
    StringBuffer b = new StringBuffer();
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      b.append(keys.elementAt(i).length() + " ");
      b.append(keys.elementAt(i) + " ");
      b.append(types.elementAt(i).length() + " ");
      b.append(types.elementAt(i) + " ");
      b.append(values.elementAt(i).length() + " ");
      b.append(values.elementAt(i) + " ");
    }
    return b.toString();
  }

  /**
   * Reads one length-prefixed field from the front of s and returns it with the rest after its
   * trailing space; given "1 a 3 int 1 7 " it returns "a" and "3 int 1 7 ". Null, empty or
   * spaceless input returns null, which ends parsing.
   */
  public static String[] splitEntry(String s) {
    String entry[] = new String[2];
    if (s == null) return null;
    if (s.length() == 0) return null;
    int i = s.indexOf(' ');
    if (i == -1) return null;
    int len = Integer.parseInt(s.substring(0,i));
    entry[0] = s.substring(i+1,i+1+len);
    entry[1] = s.substring(i+1+len+1);
    return entry;
  }

  public static VBDataStore fromString(String s) {
    VBDataStore a = new VBDataStore();
    String e[] = null;
    // Each pass consumes one key, type and value; the loop stops when the remaining text is empty,
    // as it is after the last value's trailing space.
    while ((e = splitEntry(s)) != null) {
      a.keys.add(e[0]);
      String f[] = splitEntry(e[1]);
      a.types.add(f[0]);
      String g[] = splitEntry(f[1]);
      a.values.add(g[0]);
      s = g[1];
    }
    return a;
  }

  public void putBoolean(String key, boolean value) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) {
        types.set(i,"boolean");
        values.set(i,value + "");
        return;
      }
    }
    keys.add(new String(key));
    types.add("boolean");
    values.add(value + "");
  }

  public boolean getBoolean(String key, boolean _defaultValue) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) return Boolean.parseBoolean(values.elementAt(i));
    }
    return _defaultValue;
  }

  public void putFloat(String key, float value) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) {
        types.set(i,"float");
        values.set(i,value + "");
        return;
      }
    }
    keys.add(new String(key));
    types.add("float");
    values.add(value + "");
  }

  public float getFloat(String key, float _defaultValue) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) return Float.parseFloat(values.elementAt(i));
    }
    return _defaultValue;
  }

  public void putInt(String key, int value) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) {
        types.set(i,"int");
        values.set(i,value + "");
        return;
      }
    }
    keys.add(new String(key));
    types.add("int");
    values.add(value + "");
  }

  public int getInt(String key, int _defaultValue) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      // Values are parsed regardless of their stored type, so reading a float entry such as "1.5"
      // with getInt throws NumberFormatException.
      if (keys.elementAt(i).equals(key)) return Integer.parseInt(values.elementAt(i));
    }
    return _defaultValue;
  }

  public void putLong(String key, long value) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) {
        types.set(i,"long");
        values.set(i,value + "");
        return;
      }
    }
    keys.add(new String(key));
    types.add("long");
    values.add(value + "");
  }

  public long getLong(String key, long _defaultValue) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) return Long.parseLong(values.elementAt(i));
    }
    return _defaultValue;
  }

  public void putString(String key, String value) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) {
        types.set(i,"String");
        values.set(i,new String(value));
        return;
      }
    }
    keys.add(new String(key));
    types.add("String");
    values.add(new String(value));
  }

  public String getString(String key, String _defaultValue) {
    int n = keys.size();
    for (int i = 0; i < n; i++) {
      if (keys.elementAt(i).equals(key)) return values.elementAt(i);
    }
    return _defaultValue;
  }
}
