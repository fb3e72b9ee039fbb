/*
 * Two size options, normal and large, that carry no extra data.
 */
package app.model.shapes;

public enum Size {
	NORMAL,
	LARGE
}
