/*
 * Declares callbacks for binding a telephone number through a verification code. The send, bind
 * and pass-request failures carry an int request code, and the other callbacks take no arguments.
 */
package com.pribevan.mars.platform.callback;

public interface ITelephoneVerifyPlatformEvent {
    void doEventHasBinded();
    void doEventVerifyCodeExist();
    void doEventVerifyCodeReady();
    void doEventVerifyCodeSendFailed(int requestCode);
    void doEventBindFailed(int requestCode);
    void doEventBindSucceeded();
    /**
     * This is one of three deprecated callbacks here. Implementers must still define it, because
     * the interface gives it no default body.
     */
    @Deprecated
    void doEventVerifyFailed();
    @Deprecated
    void doEventVerifyFailReachLimited();
    void doEventRequestPassFailed(int requestCode);
    void doEventRequestPassSucceeded();
    void doEventTelephoneNumberReachBindLimit();
    @Deprecated
    void doEventAccountHasTelephoneVerified();
    void doEventVerifyCodeCanceled();
    void doEventVerifyCodeTimeout();
    void doEventBindFailLock();

}
