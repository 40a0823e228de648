/*
 * Empty class; no constants are declared in it.
 */
package com.pririfen;

public class GameConstant {
}
