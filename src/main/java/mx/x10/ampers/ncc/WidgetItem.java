package mx.x10.ampers.ncc;

/**
 * A structure that contains the info of a question for the widget.
 */
public class WidgetItem {
	
	/** The text of a question text */
	public String text;
	

	/**
	 * The constructor method.
	 * @param s The text of the question
	 */
	public WidgetItem(String s) {
		// Stores the reference as given, without checks.
		text = s;
	}
}
