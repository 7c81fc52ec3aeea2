/*
 * Declares an empty class with no members or behavior.
 */
package com.eltarix.pudding.service;

public class TestService {
}
