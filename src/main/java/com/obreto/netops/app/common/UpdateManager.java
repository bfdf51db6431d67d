/*
 * Declares an empty public class with no fields or methods.
 */
package com.obreto.netops.app.common;

public class UpdateManager {
}
