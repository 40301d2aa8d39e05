package com.jalvarel.rdservice.entities;

/**
 * Result of a completed key rotation command.
 */
public class RotateKeysInfo {
}
