/*
 * A persisted record (a LitePal model) for password protection. It holds a hint text and a pattern
 * string, both starting as empty strings in Java and in their columns. The id is set by LitePal
 * and has no setter.
 */
package com.meldetro.countdown.db.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public final class User extends LitePalSupport {

    private long id;

    /**
     * 锁屏密码提示
     */
    @Column(defaultValue = "")
    private String passwordProtectText = "";

    /**
     * 锁屏密码
     */
    @Column(defaultValue = "")
    private String passwordProtectPattern = "";

    public final long getId() {
        return id;
    }

    public final String getPasswordProtectText() {
        return passwordProtectText;
    }

    public final void setPasswordProtectText(String passwordProtectText) {
        this.passwordProtectText = passwordProtectText;
    }

    public final String getPasswordProtectPattern() {
        return passwordProtectPattern;
    }

    public final void setPasswordProtectPattern(String passwordProtectPattern) {
        this.passwordProtectPattern = passwordProtectPattern;
    }

}
