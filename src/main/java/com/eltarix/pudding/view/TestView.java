/*
 * Declares an empty class with no fields or methods.
 */
package com.eltarix.pudding.view;

public class TestView {}
