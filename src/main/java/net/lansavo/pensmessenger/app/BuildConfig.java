package net.lansavo.pensmessenger.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
