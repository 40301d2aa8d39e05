package com.jalvarel.rdservice.entities;

/**
 * Result of a re-initialization: the reset followed by the keep-alive.
 */
public class ReInitInfo {

    private ResetInfo reset;
    private KeepAliveInfo keepAlive;

    public ReInitInfo(ResetInfo reset, KeepAliveInfo keepAlive) {
        this.reset = reset;
        this.keepAlive = keepAlive;
    }
}
