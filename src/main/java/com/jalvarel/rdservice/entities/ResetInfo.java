package com.jalvarel.rdservice.entities;

/**
 * Result of a completed reset command.
 */
public class ResetInfo {
}
