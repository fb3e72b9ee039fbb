/*
 * Contract shared by solid and gradient fills: alpha access and darkening.
 */
package app.color;

public interface ShadedColor {
	public void setAlpha(int alpha);
	public ShadedColor darker();
	public int getAlpha();
	public boolean equals(Object obj);
}
