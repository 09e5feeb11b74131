/*
 * Builds a directory response: status, the path as a 256-byte field, the same path again only when
 * extMemoryExist is 0, then 4 zero reserved bytes.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.util.ByteArray;

public class Directory extends Item {
	byte[] makePacket(String directory, byte extMemoryExist) {
		ByteArray byteArray = new ByteArray();
		
		byteArray.add(_status);
		
		byteArray.add(directory, 256);
		
		if(extMemoryExist == 0)
			byteArray.add(directory, 256);
		
		byte[] reserved= new byte[4];
		byteArray.add(reserved);
		
		return byteArray.get();
	}
}
