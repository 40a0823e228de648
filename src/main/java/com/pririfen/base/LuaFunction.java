/*
 * Bridges Java and Lua through Unity. Outgoing calls are JSON payloads that UnitySendMessage
 * delivers to the "global_main_object" scene object; a call names a Lua callback either by numeric
 * id or by global function name. Incoming Lua events come through dispatchLuaEvent, which routes
 * each one to the Java listener registered for that event name in a shared static map.
 * call_lua_event sends nothing until set_lua_event_callback has stored a positive id.
 */
package com.pririfen.base;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

public class LuaFunction {
	/**
	 * -1 means unset; while the id is zero or negative, call_lua_event drops every message.
	 */
	private static int lua_event_callback = -1;
	
	public static void set_lua_event_callback(int func)
	{
		lua_event_callback = func;
	}
	
	public static void call_lua_event(String msg)
	{
		if(lua_event_callback<=0)
		{
			return;
		}
		
		// For example, callback 5 with msg "hi" gives {"func_id":5,"args":"hi"}; when msg is null,
		// the args key is left out.
		JSONObject json = new JSONObject();
		try{
			json.put( "func_id", lua_event_callback);
			if(msg!=null)json.put( "args", msg);
			
			UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaFunction", json.toString());
		}catch(Exception e){
			Log.d("PririFen", "callLuaFucntion error:"+e.getLocalizedMessage());
		}
	}
	
	public static void call(int func)
	{
		call(func, null);
	}
	
	public static void call(int func, Object extra)
	{
		// A non-positive id counts as no callback, so nothing is sent.
		if(func<=0)
		{
			return;
		}
		
		JSONObject json = new JSONObject();
		try{
			json.put( "func_id", func);
			// A null extra leaves out the args key, so the Lua side receives only func_id.
			if(extra!=null)json.put( "args", extra);
			
			UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaFunction", json.toString());
		}catch(Exception e){
			Log.d("PririFen", "callLuaFucntion error:"+e.getLocalizedMessage());
		}
	}
	
	public static void callGlobal(String func)
	{
		callGlobal(func, null);
	}
	
	/**
	 * Names the Lua function by global name and targets a different Unity method than the id-based
	 * calls; a null or empty name sends nothing.
	 */
	public static void callGlobal(String func, Object extra)
	{
		if(func==null||func.isEmpty())
		{
			return;
		}
		
		JSONObject json = new JSONObject();
		try{
			json.put( "func_name", func);
			if(extra!=null)json.put( "args", extra);
			
			UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaGlobalFunction", json.toString());
		}catch(Exception e){
			Log.d("PririFen", "JavaCallLuaGlobalFunction error:"+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Holds one listener per event name, so adding a second listener for the same name replaces
	 * the first.
	 */
	private static HashMap<String, LuaEventListener> mLuaEventListeners = new HashMap<String, LuaEventListener>();
	
	public static void addLuaEventListener( String event, LuaEventListener l )
	{
		mLuaEventListeners.put(event, l);
	}
	
	public static void removeLuaEventListener( String event )
	{
		mLuaEventListeners.remove(event);
	}
	
	/**
	 * Takes JSON like {"event":"name","msg":"..."} and returns the listener's response. It returns
	 * "{}" when the JSON is malformed, either key is missing, no listener is registered or the
	 * listener throws.
	 */
	public static String dispatchLuaEvent( String sender)
	{
		String resp = "{}";
		try{
			JSONObject json = new JSONObject(sender);//{"event": name, "msg":a }
			String event = json.getString("event");
			String msg = json.getString("msg");
			LuaEventListener l = mLuaEventListeners.get(event);
			if( l != null )
			{
				resp = l.OnLuaEvent( event, msg);
			}
		}catch(Exception e){
			
		}
		return resp;
	}
}
