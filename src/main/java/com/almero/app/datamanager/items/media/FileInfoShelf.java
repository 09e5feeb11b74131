/*
 * Lists the files of a requested directory in pages of at most 13 entries, for START_VER and
 * functions 14, 15 and 17. getData reads the path and sends the first page. Each getDataAck sends
 * the next page from the stored file array, continuing from _sendedListCount, and sets the more
 * flag while over 13 entries remain. getFileSize answers one path's size through PhotoFileInfo.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.media.photo.PhotoFileInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.io.File;

public class FileInfoShelf{
	private short _itemCount;
	private PhotoFileInfo[] _fileInfo = null;
	private int _sendedListCount = 0;
	private File[] _files = null;
	
	private static FileInfoShelf _fileInfoShelf = null;
	
	/**
	 * Each call replaces the shared instance with a fresh one, which resets the page position to
	 * 0. getInstance returns that latest instance, or null before any call.
	 */
	public static FileInfoShelf getFileInfoShelf(){
		_fileInfoShelf = new FileInfoShelf();
		return _fileInfoShelf;
	}
	
	public static FileInfoShelf getInstance(){
		return _fileInfoShelf;
	}
	
	public DataProperties getData(MediaVer mediaVer,byte funcId,byte[] reqPacket, boolean isExternal){
		if (mediaVer == MediaVer.START_VER) {
			switch (funcId) {
				case 14:
				case 15:
				case 17:
					return loadPhotoFileList(reqPacket, isExternal);
			}
		}
		return null;
	}
	
	public DataProperties getDataAck(MediaVer mediaVer,byte funcId,byte[] reqPacket, boolean isExternal){		
		if (mediaVer == MediaVer.START_VER) {
			switch (funcId) {
				case 14:
				case 15:
				case 17:
					return loadPhotoFileListAck(reqPacket, isExternal);
			}
		}
		return null;
	}
	
	public DataProperties getFileSize(MediaVer mediaVer, byte funcId, byte[] reqPacket){
		if (mediaVer == MediaVer.START_VER) {
			switch (funcId) {
				case 14:
				case 15:
				case 17:
					return getFileSize(reqPacket);
			}
		}
		return null;
	}
	
	private DataProperties getFileSize(byte[] reqPacket) {
		ByteArray reqArray = new ByteArray(reqPacket, 12);
		PhotoFileInfo photoFileInfo = new PhotoFileInfo();
		
		StringBuffer buffer = new StringBuffer(reqArray.getString(256));
		DataManagerUtil.writeLog("readFileData buffer=" + buffer.toString());
		// The request holds a 256-byte path without its leading slash. The slash is put back, and
		// trim removes spaces or control characters left at either end of the fixed-width field.
		buffer.insert(0, '/');
		String path = buffer.toString().trim();
		DataManagerUtil.writeLog("path=" + path);
		
		byte[] resPacket = photoFileInfo.getFileSize(path);
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(resPacket);
	
		return properties;
	}
	
	private DataProperties loadPhotoFileList(byte[] reqPacket, boolean isExternal) {
		int position = 0;
		if(isExternal) {
			position = 2;
		}
		// External requests carry 2 extra bytes before the path, so the path starts at offset 14
		// instead of 12.
		ByteArray reqArray = new ByteArray(reqPacket, 12 + position);
		StringBuffer buffer = new StringBuffer(reqArray.getString(256));

		DataManagerUtil.writeLog("readFileData buffer=" + buffer.toString());
		buffer.insert(0, '/');
		String path = buffer.toString().trim();
		DataManagerUtil.writeLog("path=" + path);

		_files = DataManagerUtil.getFileList(path);
		_itemCount = (short) _files.length;
		
		int remain = _itemCount - _sendedListCount;
		DataProperties properties = new DataProperties();
		// Example: with 30 files this page sends 13 with more and ack set. The ack calls then send
		// 13 (17 remained, more set) and 4 (no more flag), leaving _sendedListCount at 30.
		if(remain > 13){
			_fileInfo = new PhotoFileInfo[13];
			properties.setMoreFlag(true);
			properties.setAck(true);
		}else{
			_fileInfo = new PhotoFileInfo[remain];
		}
		
		ByteArray byteArray = new ByteArray();
		byteArray.add((short)_fileInfo.length);
		for(int i = 0; i < _fileInfo.length; i++){
			_fileInfo[i] = new PhotoFileInfo(_files[i]);
			byteArray.add(_fileInfo[i].getData());
		}
		_sendedListCount += _fileInfo.length;
		
		properties.setResponsePacket(byteArray.get());
		return properties;
	}

	
	private DataProperties loadPhotoFileListAck(byte[] reqPacket, boolean isExternal) {
		int remain = _itemCount - _sendedListCount;
		DataProperties properties = new DataProperties();
		if(remain > 13){
			_fileInfo = new PhotoFileInfo[13];
			properties.setMoreFlag(true);
			properties.setAck(true);
		}else{
			_fileInfo = new PhotoFileInfo[remain];
			properties.setAck(true);
		}
		
		ByteArray byteArray = new ByteArray();
		byteArray.add((short)_fileInfo.length);
		// j starts at _sendedListCount, so each page continues after the entries already sent;
		// every ack page has ack set, the last one included.
		for(int i = 0,j = _sendedListCount; i < _fileInfo.length; i++,j++){
			_fileInfo[i] = new PhotoFileInfo(_files[j]);
			byteArray.add(_fileInfo[i].getData());
		}
		_sendedListCount += _fileInfo.length;
		
		properties.setResponsePacket(byteArray.get());
		return properties;
	}
}
