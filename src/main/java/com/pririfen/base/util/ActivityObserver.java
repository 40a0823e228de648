/*
 * Declares a single callback taking a method name and variadic arguments.
 */
package com.pririfen.base.util;

public interface ActivityObserver {
	public void excute(String methodName, Object... params);
}
