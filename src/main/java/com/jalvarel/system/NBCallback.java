package com.jalvarel.system;

import com.sun.jna.Callback;

/**
 * Base type of every native to Java callback procedure.
 */
public interface NBCallback extends Callback
{
}
