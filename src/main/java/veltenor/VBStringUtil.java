/*
 * Returns the text between the first startWith and the following endWith: ("a[b]c","[","]") gives
 * "b"; otherwise null.
 */
package veltenor;

public class VBStringUtil {
	public static String getDelimitedPart(String src, String startWith, String endWith) {
		int a = src.indexOf(startWith);
		if (a == -1) return null;
		src = src.substring(a + startWith.length());
		a = src.indexOf(endWith);
		if (a == -1) return null;
		return src.substring(0, a);
	}
}
