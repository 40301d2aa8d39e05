package com.jalvarel.system;

/**
 * Base class for objects that release native resources once.
 */
public abstract class NBAbstractDisposable
{
	private boolean disposed;

	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * Throws once the object has been disposed.
	 */
	protected void check()
	{
		if (isDisposed())
		{
			throw new IllegalStateException("Object is disposed");
		}
	}

	/**
	 * Releases the resources; later calls do nothing.
	 */
	public final void dispose()
	{
		if (!disposed)
		{
			dispose(true);
			disposed = true;
		}
	}

	protected abstract void dispose(boolean isUserDisposing);
}
