/*
 * Carries whether permission was granted together with the requested permission names.
 */
package com.example.telshow.event;

public class PermissionApplyEvent {
    public boolean isAuth;
    public String[] pers;

    public PermissionApplyEvent(boolean isAuth, String[] per) {
        this.isAuth = isAuth;
        this.pers = per;
    }
}
