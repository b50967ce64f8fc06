/*
 * Wraps one invite code string and offers only a getter for it.
 */
package com.qihoo.smarthome.sweeper.entity;

public class InviteCode {
    private String inviteCode;

    public String getInviteCode() { return inviteCode; }
}
