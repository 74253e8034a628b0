/*
 * Plain stand-in for the push SDK's GTCmdMessage (not served by any registry):
 * the result of a command (action code); the stand-in never sends one.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {

    private int action;

    public GTCmdMessage() {
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
