/*
 * Key and WAV pair; the constructor wraps the raw bytes in a VBWavFile.
 */
package veltenor;

class VBResWavFile {
	public String key;
	public VBWavFile wavFile;
	VBResWavFile(String key, byte[] bytes) {
		this.key = key;
		wavFile = new VBWavFile(bytes);
	}
}
