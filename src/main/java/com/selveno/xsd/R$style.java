/*
 * Holds the integer id of a single style resource as a static constant.
 */
package com.selveno.xsd;

public final class R$style {
  public static final int CustomDialog = 2131951925;

  private R$style() {}
}
