/*
 * Holds one int constant, _all, whose value is zero.
 */
package gr.welrelin.evotion;

public class BR {
  public static final int _all = 0;
}
