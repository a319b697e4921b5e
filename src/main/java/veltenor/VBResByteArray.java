/*
 * Key and byte array pair that VBRes searches by key.
 */
package veltenor;

class VBResByteArray {
	public String key;
	public byte[] ba;
	VBResByteArray(String key, byte[] ba) {
		this.key = key;
		this.ba = ba;
	}
}
