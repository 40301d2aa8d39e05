package com.jalvarel.system;

import com.sun.jna.Pointer;

/**
 * Base class for next biometrics handles.
 *
 */
public abstract class NBObject 
    extends NBAbstractDisposable
{
    /* Handle. */
    private Pointer handle;
    /* Ownership indicator. */
    private boolean ownsHandle;
    
    /**
     * Class constructor.
     * 
     * @param handle the handle.
     * @param ownsHandle the ownership indicator.
     */
    public NBObject(Pointer handle, boolean ownsHandle)
    {
        // The handle may be null; the object then counts as disposed.
        this.handle = handle;
        this.ownsHandle = ownsHandle;
    }
    
    public NBObject(Pointer handle) 
    {
    	// Takes ownership of the handle.
    	this(handle, true);
	}

	/**
     * @return the handle
     */
    public final Pointer getHandle()
    {
        // Throws for a null handle, so callers never receive null.
        check();
        return handle;
    }
    
    @Override
    public final boolean isDisposed()
    {
        // A null handle counts as disposed, whatever the base state says.
        return super.isDisposed() || handle == null;
    }

    /**
     * Returns ownership indicator.
     * @return ownership indicator
     */
	protected final boolean getOwnsHandle()
    {
        return ownsHandle;
    }

    @Override
    protected final void check()
    {
        super.check();
        // Pointer.NULL is null, so this rejects a missing handle.
        if (handle == Pointer.NULL)
        {
            throw new IllegalStateException("Handle is zero");
        }
    }
}
