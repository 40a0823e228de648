/*
 * Whatever OnLuaEvent returns becomes dispatchLuaEvent's result for that event.
 */
package com.pririfen.base;

/**
 * Answers an event that Lua dispatches through LuaFunction.dispatchLuaEvent.
 */
public interface LuaEventListener {
	public String OnLuaEvent(String event, String msg);
}
