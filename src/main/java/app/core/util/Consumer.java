/*
 * Callback interface that receives one value of type E per accept call.
 */
package app.core.util;

public interface Consumer<E> {

	void accept(E i);

}
