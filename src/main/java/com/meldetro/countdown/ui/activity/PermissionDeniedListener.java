package com.meldetro.countdown.ui.activity;

import b.d.a.c.c_2;
import b.d.a.d.d_2;

import java.util.List;

/**
 * No-op denied-permission handler, shared as one stateless instance.
 */
final class PermissionDeniedListener implements c_2 {
  public static final PermissionDeniedListener INSTANCE = new PermissionDeniedListener();

  @Override
  public final void a(d_2 scope, List<String> permissions) {
  }
}
