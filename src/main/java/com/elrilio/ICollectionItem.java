package com.elrilio;

/**
 * Элемент коллекции.
 */
public interface ICollectionItem 
{
	/** Возвращает индекс объекта. */
	int getIndex ();
}
