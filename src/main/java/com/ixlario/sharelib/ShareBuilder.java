/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixlario.sharelib;

public class ShareBuilder {
}
