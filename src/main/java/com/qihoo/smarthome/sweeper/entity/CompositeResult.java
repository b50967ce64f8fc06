package com.qihoo.smarthome.sweeper.entity;

import java.util.List;

/** A composite reply (30000): several command replies in one. */
public class CompositeResult {
    private List<SweeperProtocol> cmds;

    public List<SweeperProtocol> getCmds() { return cmds; }
}
