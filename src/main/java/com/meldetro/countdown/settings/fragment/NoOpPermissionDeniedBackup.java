/*
 * The same do-nothing Function0 as NoOpPermissionDenied, kept as its own class with its own shared
 * instance; invoke calls the empty doNothing and returns Unit.INSTANCE.
 */
package com.meldetro.countdown.settings.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpPermissionDeniedBackup extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpPermissionDeniedBackup instance = new NoOpPermissionDeniedBackup();

    NoOpPermissionDeniedBackup() {
        super(0);
    }

    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
