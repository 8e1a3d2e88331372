package com.elrilio;

/**
 * Ресурсы распределенные классом будут освобождены методом dispose().
 */
public interface IDisposable 
{
	/** Освобождение ресурсов. <br/>
	 * Ресурсы распределенные классом будут освобождены.
	 */
	void dispose();
}
