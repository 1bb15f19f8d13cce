/*
 * Callback with one method for success and one for a failure message.
 */
package com.syrano.ws.callbacks;

public interface IClick {

    void succes();

    void failed(String message);
}
