/*
 * Abstract base for handlers that report a media function's information, with a factory that picks
 * the concrete handler by protocol version and function id.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.items.media.Movie.MovieFunctionInfo;
import com.almero.app.datamanager.items.media.Movie.MovieFunctionInfoGalleryStyle;
import com.almero.app.datamanager.items.media.photo.PhotoFunctionInfo;
import com.almero.app.datamanager.items.media.photo.PhotoFunctionInfoGalleryStyle;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MediaFunctionInfo extends Item {
	protected abstract DataProperties getData();
	
	/**
	 * In both versions id 15 maps to a movie handler and 14 to a photo handler; any other id, or a
	 * null version, yields null, so callers must check.
	 */
	static MediaFunctionInfo getFunctionInfo(MediaVer version, byte funcId) {
		MediaFunctionInfo functionInfo = null;

		if (version == MediaVer.START_VER) {
			switch (funcId) {
			case 15:
				functionInfo = new MovieFunctionInfo();
				break;
			case 14:
				functionInfo = new PhotoFunctionInfo();
				break;
			default:
				break;
			}
		}else if (version == MediaVer.GALLERY_STYLE_VER) {
			switch (funcId) {
			case 15:
				functionInfo = new MovieFunctionInfoGalleryStyle();
				break;
			case 14:
				functionInfo = new PhotoFunctionInfoGalleryStyle();
				break;
			default:
				break;
			}
		}
		
		return functionInfo;
	}
}
