/*
 * Two serializable shape constants, circle and square, each declared with an int value.
 */
package app.model.shapes;

import java.io.Serializable;

public enum Shape implements Serializable {
	CIRCLE(1),
	SQUARE(2);

	private Shape(int value) {
	}
}
