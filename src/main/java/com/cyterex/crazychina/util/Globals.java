/*
 * Declares an empty class with no fields, methods or state.
 */
package com.cyterex.crazychina.util;

public class Globals {

}
