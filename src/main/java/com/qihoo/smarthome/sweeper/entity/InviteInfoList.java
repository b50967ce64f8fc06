/*
 * Wraps a device's share invitations; getList returns null when the list is unset.
 */
package com.qihoo.smarthome.sweeper.entity;

import java.util.List;

public class InviteInfoList {
    private List<InviteInfo> list;

    public List<InviteInfo> getList() { return list; }
}
