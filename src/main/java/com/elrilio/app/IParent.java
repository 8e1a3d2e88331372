/*
 * Generic container contract that reports an item's position through indexOf.
 */
package com.elrilio.app;

public interface IParent<E> {
	int indexOf(Object item);
}
