/*
 * Pairs a from character with a to character, both public fields.
 */
package veltenor;

class VBTileAnimationRule{
	public char from, to;
	
	public VBTileAnimationRule(char from, char to){
		this.from = from;
		this.to = to;
	}
}
