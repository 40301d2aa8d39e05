package com.jalvarel.uidai;

/**
 * A request that the native library asks the service to send.
 */
public final class NBUidaiSendPacket
{
	private NBUidaiSendPacketProtocol protocol;
	private String host;
	private String path;
	private NBUidaiSendPacketMethod method;
	private String contentType;
	private NBUidaiSendPacketHeader[] headers;
	private byte[] data;

	/**
	 * Constructor.
	 */
	public NBUidaiSendPacket (NBUidaiSendPacketProtocol protocol, String host, String path, NBUidaiSendPacketMethod method, String contentType, NBUidaiSendPacketHeader[] headers, byte[] data)
	{
		this.protocol = protocol;
		this.host = host;
		this.path = path;
		this.method = method;
		this.contentType = contentType;
		this.headers = headers;
		this.data = data;
	}

	/**
	 * Gets the protocol.
	 */
	public NBUidaiSendPacketProtocol getProtocol ()
	{
		return protocol;
	}

	/**
	 * Gets the host.
	 */
	public String getHost ()
	{
		return host;
	}

	/**
	 * Gets the path.
	 */
	public String getPath ()
	{
		return path;
	}

	/**
	 * Gets the method.
	 */
	public NBUidaiSendPacketMethod getMethod ()
	{
		return method;
	}

	/**
	 * Gets the content type.
	 */
	public String getContentType ()
	{
		return contentType;
	}

	/**
	 * Gets the headers.
	 */
	public NBUidaiSendPacketHeader[] getHeaders ()
	{
		return headers;
	}

	/**
	 * Gets the data.
	 */
	public byte[] getData ()
	{
		return data;
	}
}
