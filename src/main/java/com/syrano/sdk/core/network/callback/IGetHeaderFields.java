/*
 * Callback that receives the header fields as a string array once they are taken.
 */
package com.syrano.sdk.core.network.callback;

public interface IGetHeaderFields {
    void onHeaderFieldsTaken(String[] string);
}
