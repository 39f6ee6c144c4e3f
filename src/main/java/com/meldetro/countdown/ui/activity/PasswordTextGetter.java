/*
 * Supplies the stored text-password hash for PasswordCheckActivity's lazy field from the first
 * user in CountdownRepository. get(0) throws when there are no users.
 */
package com.meldetro.countdown.ui.activity;

import com.meldetro.countdown.data.CountdownRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PasswordTextGetter extends Lambda<String> implements Function0<String> {
    public static final PasswordTextGetter INSTANCE = new PasswordTextGetter();

    PasswordTextGetter() {
        super(0);
    }

    @Override
    public final String invoke() {
        return CountdownRepository.instance.getUsers().get(0).getPasswordProtectText();
    }
}
