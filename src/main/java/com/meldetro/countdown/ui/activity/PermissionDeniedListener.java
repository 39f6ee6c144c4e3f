/*
 * Provides one shared, stateless callback for the permission request's forward-to-settings step;
 * its handler takes no action on the scope or on the permissions passed in.
 */
package com.meldetro.countdown.ui.activity;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

final class PermissionDeniedListener implements ForwardToSettingsCallback {
  public static final PermissionDeniedListener INSTANCE = new PermissionDeniedListener();

  @Override
  public final void onForwardToSettings(ForwardScope scope, List<String> permissions) {
  }
}
