/*
 * Provides one shared, stateless callback for the permission request's explain-reason step; its
 * handler takes no action on the scope or on the permissions passed in.
 */
package com.meldetro.countdown.ui.activity;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

final class PermissionRationaleListener implements ExplainReasonCallback {
  public static final PermissionRationaleListener INSTANCE = new PermissionRationaleListener();

  @Override
  public final void onExplainReason(ExplainScope scope, List<String> permissions) {
  }
}
