/*
 * Single-action callback: implementers put the work to run in execute.
 */
package com.pritevik.emotion.util;

public interface Callback {
	/**执行 */
	public void execute();
}
