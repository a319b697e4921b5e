package veltenor;

/**
 * A rectangle from corner x1, y1 to corner x2, y2; both corners are inclusive.
 */
public class VBRect {
	private int x1, y1, x2, y2;
	
	public VBRect(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
	
	public void updateX2Y2(int x2, int y2) {
		this.x2 = x2;
		this.y2 = y2;
	}
	
	public int getX1() {
		return x1;
	}
	
	public int getY1() {
		return y1;
	}
	
	public int getX2() {
		return x2;
	}
	
	public int getY2() {
		return y2;
	}
	
	public boolean contains(int x, int y) {
		return x1 <= x && x <= x2 && y1 <= y && y <= y2;
	}
}
