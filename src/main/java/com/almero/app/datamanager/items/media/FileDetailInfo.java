/*
 * Base for detail responses about one file. The request constructor reads, from offset 12, an int
 * length and then a path string of that length. addBasicData starts the response with a count of
 * 1, status, width, height, thumbnail length and the thumbnail bytes, and subclasses complete it
 * in getData.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;

public abstract class FileDetailInfo extends Item{
	protected short _width;
	protected short _height;
	protected int _thumbnailLength;
	protected byte[] _thumbnail;
	protected long _fileId;
	protected String _filePath;
	protected ByteArray _byteArray = new ByteArray();
	
	protected FileDetailInfo(){}

	protected FileDetailInfo(byte[] reqPacket) {
		ByteArray reqArray = new ByteArray(reqPacket, 12);
		
		int filePathSize = reqArray.getInt();
		_filePath = reqArray.getString(filePathSize);
	}

	protected void addBasicData(){
		_byteArray.add((short)1);
		_byteArray.add(_status);
		_byteArray.add(_width);
		_byteArray.add(_height);
		_byteArray.add(_thumbnailLength);
		_byteArray.add(_thumbnail);
	}
	
	protected abstract DataProperties getData();
}
