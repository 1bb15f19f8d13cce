/*
 * Callback handing over an array of header field strings once they are taken.
 */
package com.syrano.ws.callbacks;

public interface IGetHeaderFields {

    void onHeaderFieldsTaken(String[] headerFields);
}
