/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package gr.welrelin.evotion;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "gr.welrelin.evotion.permission.C2D_MESSAGE";
  }
}
