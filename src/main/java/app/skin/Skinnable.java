/*
 * Anything that can take a skin color; SkinManager calls setSkinColor with the current color when
 * the object registers.
 */
package app.skin;

public interface Skinnable {

    void setSkinColor(int color);
}
