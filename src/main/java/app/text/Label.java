package app.text;

/**
 * Passes its text straight to the BaseLabel constructor and adds nothing.
 */
public class Label extends BaseLabel {

	public Label(String label) {
		super(label);
	}
}
