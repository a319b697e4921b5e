/*
 * Platform audio hook for VBSound; every method after startOutput takes the handle that
 * startOutput returned.
 */
package veltenor;

public interface VBSoundOutputInterface {
	Object startOutput(int sampleRate, int bufferSize) throws Exception;
	void stopOutput(Object audioOut);
	int available(Object audioOut);
	void writeMonoBig16(Object audioOut, int[] src);
	boolean isOpen(Object audioOut);
}
