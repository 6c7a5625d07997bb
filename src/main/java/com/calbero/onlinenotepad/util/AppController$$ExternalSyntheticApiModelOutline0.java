/*
 * Declares an empty final class with no fields or methods.
 */
package com.calbero.onlinenotepad.util;

public final /* synthetic */ class AppController$$ExternalSyntheticApiModelOutline0 {
}
