/*
 * A Kotlin no-argument function that does nothing and returns Unit; its shared INSTANCE is the
 * second action handed to PermissionHelper when auto remind is switched on.
 */
package com.meldetro.countdown.ui.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpAction INSTANCE = new NoOpAction();

    public final void run() {
    }

    NoOpAction() {
        // Arity 0 for the Kotlin Lambda base, matching Function0.
        super(0);
    }

    @Override
    public Unit invoke() {
        this.run();
        return Unit.INSTANCE;
    }
}
