package com.almero.app.datamanager.items.media.photo;

import com.almero.app.datamanager.items.media.MediaResolution;
import com.almero.app.datamanager.protocol.DataProperties;

public class PhotoResolution extends MediaResolution {
	/**
	 * Get a function info on Photo
	 * 
	 * @return A get request
	 */
	@Override
	protected DataProperties getData() {
		loadData();
		
		makePacket();

		// A new DataProperties is made on each call, and only the response packet is set on it.
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(_byteArray.get());

		return properties;
	}
	

	private void loadData()
	{
	}
}
