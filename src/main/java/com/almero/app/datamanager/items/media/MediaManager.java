/*
 * Abstract contract for serving media requests: each operation takes a function id, and usually
 * the raw request packet, and returns the reply as DataProperties, which may be null. getInstance
 * is the factory that builds the concrete manager.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MediaManager extends Item {
	public enum MediaType {PLAIN_MEDIA};
	
	public abstract DataProperties getFuncInfo(byte aByFunctionId);	
	public abstract DataProperties getResolution(byte aByFunctionId);
	public abstract DataProperties getFileInfo(byte aByFunctionId, byte[] reqPacket, boolean isExternal);
	public abstract DataProperties getFileInfoAck(byte aByFunctionId, byte[] reqPacket, boolean isExternal);

	public abstract DataProperties writeFile(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties getFileSize(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties readFile(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties readFile(byte aByFunctionId);
	public abstract DataProperties deleteFile(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties makeDirectory(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties deleteDirectory(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties getDirectoryList(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties deleteFileInfo(byte aByFunctionId, byte[] reqPacket);
	public abstract DataProperties finishedTransfer();

	public abstract DataProperties getAllFileList(byte aByFunctionId, boolean isAck);
	public abstract DataProperties getFileDetailInfo(byte aByFunctionId, byte[] reqPacket);
	
	/**
	 * A new manager is built on every call; PLAIN_MEDIA, the only type, gives a PlainMediaManager,
	 * and a null type gives null.
	 */
	public static MediaManager getInstance(MediaType type) {
		MediaManager mediaManager = null;
		
		if (type == MediaType.PLAIN_MEDIA)
			mediaManager = new PlainMediaManager();

		return mediaManager;
	}
}
