package org.ralnevo.lib;

/**
 * A call whose value UIWithResult hands back to the thread that asked for it.
 */
public interface CallWithResult<T> {
	/**
	 * Runs on the UI thread; its value is what getResult returns.
	 */
	T compute();
}
