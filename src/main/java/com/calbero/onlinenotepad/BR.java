/*
 * Holds the binding field ids; only the catch-all id 0 is defined.
 */
package com.calbero.onlinenotepad;

public class BR {
  public static final int _all = 0;
}
