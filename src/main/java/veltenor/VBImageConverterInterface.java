/*
 * Converts an ARGB pixel buffer of the given size into a platform image object.
 */
package veltenor;

public interface VBImageConverterInterface {
	public Object convertToPlatformSpecificImage(int[] argb, int w, int h);
}
