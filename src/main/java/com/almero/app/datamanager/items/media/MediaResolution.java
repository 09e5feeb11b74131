/*
 * Abstract base for resolution replies, with a factory that picks a movie or photo handler by
 * function id for the start version only and returns null otherwise.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.items.media.Movie.MovieResolution;
import com.almero.app.datamanager.items.media.photo.PhotoResolution;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;

public abstract class MediaResolution extends Item {
	protected ByteArray _byteArray = new ByteArray();
	ResolutionInfo _resolutionInfo = new ResolutionInfo();
	
	int _size;
	byte _count;
	
	protected abstract DataProperties getData();
	
	static MediaResolution getResolutionInfo(MediaVer version, byte aByFunctionId) {
		MediaResolution resolutionInfo = null;
		
		if (version  == MediaVer.START_VER) {
			switch (aByFunctionId) {
			case 15:
				resolutionInfo = new MovieResolution();
				break;
			case 14:
				resolutionInfo = new PhotoResolution();
				break;
			default:
				break;
			}
		}
		
		return resolutionInfo;
	}
	
	/**
	 * Writes status, total size and count, then one resolution entry of size, width and height, in
	 * that order.
	 */
	protected void makePacket() {
		_byteArray.add(_status);
		_byteArray.add(_size);
		_byteArray.add(_count);
		_byteArray.add(_resolutionInfo._size);
		_byteArray.add(_resolutionInfo._resolutionX);
		_byteArray.add(_resolutionInfo._resolutionY);
	}
	
	private class ResolutionInfo {
		int _size;
		short _resolutionX;
		short _resolutionY;		
	}
}
