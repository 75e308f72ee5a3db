/*
 * Declares an empty class with no fields or methods.
 */
package com.vellenia.jindouyun.utils;

public class PackageManagerUtil {
}
