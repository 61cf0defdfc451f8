/*
 * Mutable single-value box; value starts null and is read and written without synchronization.
 */
package org.quatetix.tv.player.type;

public class ObjectHolder<T> {

	private T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
