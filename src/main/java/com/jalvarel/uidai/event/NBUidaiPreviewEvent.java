package com.jalvarel.uidai.event;

import java.util.EventObject;

/**
 * Represents an Android UIDAI service extension preview event: the capture's progress, with the
 * current image.
 */
public final class NBUidaiPreviewEvent extends EventObject
{
	// Unique identifier
	private static final long serialVersionUID = -3183954862571520318L;

	// Fields
	private String status;
	private int width;
	private int height;
	private byte[] data;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *          The object on which the event initially occurred.
	 * @param status
	 *          The name of the preview event, telling the capture's progress.
	 * @param width
	 *          The image width.
	 * @param height
	 *          The image height.
	 * @param data
	 *          The image data.
	 */
	public NBUidaiPreviewEvent (Object source, String status, int width, int height, byte[] data)
	{
		super(source);

		this.status = status;
		this.width = width;
		this.height = height;
		this.data = data;
	}

	/**
	 * Gets the preview status, the name of the preview event.
	 */
	public String getStatus ()
	{
		return status;
	}

	/**
	 * Gets the image width.
	 */
	public int getWidth ()
	{
		return width;
	}

	/**
	 * Gets the image height.
	 */
	public int getHeight ()
	{
		return height;
	}

	/**
	 * Gets the image data.
	 */
	public byte[] getData ()
	{
		return data;
	}
}
