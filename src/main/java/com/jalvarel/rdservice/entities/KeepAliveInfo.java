package com.jalvarel.rdservice.entities;

/**
 * Result of a completed keep-alive command.
 */
public class KeepAliveInfo {
}
