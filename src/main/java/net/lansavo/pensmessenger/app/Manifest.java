/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string in a nested class.
 */
package net.lansavo.pensmessenger.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.lansavo.pensmessenger.app.permission.C2D_MESSAGE";
  }
}
