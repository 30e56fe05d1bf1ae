/*
 * Defines a class with only a constant debug flag, set to false.
 */
package com.symbol.fusionsettings;

public class WLANConfigINIRW {
  @SuppressWarnings("unused")
  private static final Boolean DEBUG = Boolean.valueOf(false);
}
