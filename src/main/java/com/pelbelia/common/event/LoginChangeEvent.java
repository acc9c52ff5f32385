/*
 * Login-state message; AppTest receives one over EventBus after a successful bind.
 */
package com.pelbelia.common.event;

public class LoginChangeEvent {

    private final boolean mLogin;
    private final boolean mFirstLogin;

    public LoginChangeEvent(boolean login, boolean firstLogin) {
        mLogin = login;
        mFirstLogin = firstLogin;
    }
}
