/*
 * An empty class with no fields or methods.
 */
package com.fenvelio.wallpaperhd.Static;

public class RowItem {
}
