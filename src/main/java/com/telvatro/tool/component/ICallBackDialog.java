/*
 * Callback for dialog buttons; DialogWindow passes ON_OK or ON_CANCEL.
 */
package com.telvatro.tool.component;

public interface ICallBackDialog {
    void act(Object... o);
}
