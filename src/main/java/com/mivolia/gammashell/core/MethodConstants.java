/*
 * Declares an empty public class with no fields, methods or constants.
 */
package com.mivolia.gammashell.core;

public class MethodConstants {}
