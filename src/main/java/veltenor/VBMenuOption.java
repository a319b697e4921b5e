package veltenor;

/**
 * One row of a VBMenu: the text it shows and what selecting it runs.
 */
public class VBMenuOption {
	private String text;
	private Runnable action;
	
	public VBMenuOption(String text, Runnable action) {
		this.text = text;
		this.action = action;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void onSelected() {
		action.run();
	}
}
