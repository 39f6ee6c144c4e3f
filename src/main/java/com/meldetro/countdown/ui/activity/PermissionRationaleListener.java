package com.meldetro.countdown.ui.activity;

import b.d.a.c.a_2;
import b.d.a.d.c_2;

import java.util.List;

/**
 * No-op rationale handler, shared as one stateless instance.
 */
final class PermissionRationaleListener implements a_2 {
  public static final PermissionRationaleListener INSTANCE = new PermissionRationaleListener();

  @Override
  public final void a(c_2 scope, List<String> permissions) {
  }
}
