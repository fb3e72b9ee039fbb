/*
 * Pairs a Typeface with an integer weight, defaulting to the normal default face and weight 8.
 */
package app.color.shape;

import android.graphics.Typeface;

public class TextStyle {
	public Typeface typeface;
	public int weight;

	{
		typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		weight = 8;
	}

	public TextStyle() {}

	public TextStyle(String familyName, int style, int weight) {
		typeface = Typeface.create(familyName, style);
		this.weight = weight;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
		if(obj instanceof TextStyle) {
			TextStyle t = (TextStyle)obj;
			// Family is not compared: two BOLD styles with weight 8 are equal across families.
			return weight == t.weight
				&& typeface.getStyle() == t.typeface.getStyle();
		}
		return false;
	}
}
