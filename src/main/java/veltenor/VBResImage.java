/*
 * Key and image pair that VBRes searches by key.
 */
package veltenor;

class VBResImage {
	public String key;
	public VBImage img;
	VBResImage(String key, VBImage img) {
		this.key = key;
		this.img = img;
	}
}
