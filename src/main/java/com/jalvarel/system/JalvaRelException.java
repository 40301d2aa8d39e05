package com.jalvarel.system;

/**
 * This class provides a default implementation for basic NExBioApi compatible exceptions.
 */
public final class JalvaRelException extends JalvaRelExceptionBase
{
    private static final long serialVersionUID = 1L;

    JalvaRelException(int code)
    {
        this(code, null);
    }

    /**
     * Fallback type for codes that have no more specific exception; the message may be null.
     */
    JalvaRelException(int code, String message)
    {
        super(code, message);
    }
}
