/*
 * Turns a delimited key=value list into a Hashtable.
 */
package com.pririfen.base.util;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Splits "k1=v1;k2=v2" style strings into a table.
 */
public class ParseParamString {
	/**
	 * Each piece between separators is split at its first '='; pieces without one are skipped.
	 * Returns null when there is nothing to parse.
	 */
	public static Hashtable<String, String> parse(String params, String sep)
	{
		if( params == null || params.isEmpty() )
		{
			return null;
		}
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Quoting makes sep literal text, not a regex.
		for( String piece : params.split(Pattern.quote(sep)) )
		{
			int eq = piece.indexOf('=');
			// "a=b=c" maps a to "b=c"; "=1" (empty key) is skipped; a repeated key keeps its last
			// value.
			if( eq > 0 )
			{
				table.put(piece.substring(0, eq), piece.substring(eq + 1));
			}
		}
		return table.isEmpty() ? null : table;
	}
}
