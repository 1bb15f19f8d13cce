/*
 * Declares an empty class with no fields or methods.
 */
package com.syrano.sdk.core.utils;

public class CameraX {
}
