package com.syrano.sdk.callback;

/**
 * Called when the user leaves the action view, so the screen under it can take over again.
 */
public interface IActionView {
    void goBackFromActionView();
}
