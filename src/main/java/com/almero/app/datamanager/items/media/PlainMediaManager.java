/*
 * Serves each media request by parsing the raw packet and either building the reply itself or
 * handing it to version-specific helpers looked up per call by function id. Several requests are
 * pinned to the start version, while function info and the full file list switch to the
 * gallery-style version when the device supports it. File and directory requests read 256-byte
 * path fields, prefix a slash, and answer with an item count followed by status codes. Received
 * and deleted paths are handed to the media scanner, which finishedTransfer then runs.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.media.Movie.MovieDetailInfo;
import com.almero.app.datamanager.items.media.photo.PhotoDetailInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.protocol.ProtocolManager;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.PacketSender;

class PlainMediaManager extends MediaManager {
	@Override
	public DataProperties getFuncInfo(byte aByFunctionId) {
		// Returns null when no handler exists for this id under the chosen version.
		DataProperties properties = null;
		
		MediaVer mediaVer = MediaVer.START_VER;
		if (true == DataManagerUtil.isSupportedGalleryStyle()) {
			mediaVer = MediaVer.GALLERY_STYLE_VER;
		}
		
		MediaFunctionInfo funcInfo = MediaFunctionInfo.getFunctionInfo(mediaVer, aByFunctionId);
		
		if (funcInfo != null) {
			properties = funcInfo.getData();
		}
		
		return properties;
	}
	
	@Override
	public DataProperties getResolution(byte aByFunctionId) {
		DataProperties properties = null;
		
		// Resolution always uses the start version, even when gallery style is supported.
		MediaResolution resolution = MediaResolution.getResolutionInfo(MediaVer.START_VER, aByFunctionId);
		if (resolution != null) {
			properties = resolution.getData();
		}
		
		return properties;
	}
	
	@Override
	public DataProperties getFileInfo(byte aByFunctionId, byte[] reqPacket, boolean isExternal) {
		return FileInfoShelf.getFileInfoShelf().getData(MediaVer.START_VER, aByFunctionId, reqPacket, isExternal);
	}

	@Override
	public DataProperties writeFile(byte aByFunctionId, byte[] reqPacket) {
		FileWriter writer = FileWriter.getFileWriter(MediaVer.START_VER, aByFunctionId);
		
		// Null when the id has no writer (only 14, 15 and 17 have one) or when the packet is null.
		return (writer != null && reqPacket != null ? writer.writeFileData(reqPacket) : null);
	}

	@Override
	public DataProperties getFileSize(byte aByFunctionId, byte[] reqPacket) {
		return FileInfoShelf.getFileInfoShelf().getFileSize(MediaVer.START_VER, aByFunctionId, reqPacket);
	}

	@Override
	public DataProperties readFile(byte aByFunctionId, byte[] reqPacket) {
		FileReader reader = FileReader.getFileReader(MediaVer.START_VER, aByFunctionId);
		
		return (reader != null ? reader.readFileData(reqPacket) : null);
	}
	
	@Override
	public DataProperties readFile(byte aByFunctionId) {
		// This overload looks up a reader by id alone and reads without a request packet.
		FileReader reader = FileReader.getFileReader(aByFunctionId);
		
		return (reader != null ? reader.readFileData() : null);
	}
	
	@Override
	public DataProperties deleteFile(byte aByFunctionId, byte[] reqPacket) {
		DataProperties properties = new DataProperties();
		ByteArray resArray = new ByteArray();
		// These requests start at offset 10: a short item count, then one 256-byte path per item.
		ByteArray reqArray = new ByteArray(reqPacket, 10);
		String[] paths = null;
		short itemCount;
		boolean result;
		String path;
		
		itemCount = reqArray.getShort();
		resArray.add(itemCount);
		// A negative count makes this allocation throw NegativeArraySizeException.
		paths = new String[itemCount];
		
		for (int i = 0; i < itemCount; i++) {
			path = reqArray.getString(256);
			DmMediaScanner.getInstance().setPath(path.trim());
			StringBuffer pathBuff = new StringBuffer(path);
			pathBuff.insert(0, '/');
			// This path is not trimmed before deletion, unlike the one given to the scanner.
			paths[i] = pathBuff.toString();
			
			DataManagerUtil.writeLog("deleteFile() path=" + paths[i]);
			result = DataManagerUtil.deleteFileData(paths[i]);
			
			if (result == true) {
				DataManagerUtil.writeLog("DELETE_FILE success");
				// Each item's status is 0 on success and 4 on failure, added as an int literal
				// here, whereas deleteFileInfo adds shorts.
				resArray.add(0);
			}
			else {
				DataManagerUtil.writeLog("DELETE_FIL fail=" + paths[i]);
				resArray.add(4);
			}
		}
		
		properties.setResponsePacket(resArray.get());
		
		return properties;
	}
	
	@Override
	public DataProperties makeDirectory(byte aByFunctionId, byte[] reqPacket) {
		DataProperties properties = new DataProperties();
		short resStatus;
		ByteArray resArray = new ByteArray();
		short itemCount = 0;
		
		ByteArray reqArray = new ByteArray(reqPacket, 12);
		byte memoryType;
		boolean result;
		
		// In this request the memory type comes before the path.
		memoryType = reqArray.getByte();

		StringBuffer pathBuff = new StringBuffer(reqArray.getString(256));
		pathBuff.insert(0, '/');
		// trim drops whitespace and control characters at both ends of the 256-byte field; the
		// result status is 0 on success and 2 on failure.
		String path= pathBuff.toString().trim();
		
		result = DataManagerUtil.makeDirectory(memoryType, path);
		
		if (true == result) {
			DataManagerUtil.writeLog("make dir success");
			resStatus = 0;
		}
		else {
			DataManagerUtil.writeLog("make dir fail");
			resStatus = 2;
		}
		
		// The reply is a zero item count followed by a short status.
		resArray.add(itemCount);
		resArray.add(resStatus);
		
		properties.setResponsePacket(resArray.get());

		return properties;
	}

	@Override
	public DataProperties deleteDirectory(byte aByFunctionId, byte[] reqPacket) {
		short resStatus;
		ByteArray reqArray = new ByteArray(reqPacket, 12);
		
		StringBuffer pathBuff = new StringBuffer(reqArray.getString(256));
		pathBuff.insert(0, '/');
		// The path is passed on untrimmed, unlike in makeDirectory.
		String path= pathBuff.toString();

		ByteArray resArray = new ByteArray();
		short itemCount = 0;
		byte recursive;
		boolean result;
		
		// In this request the recursive flag follows the path, the reverse of makeDirectory's
		// order.
		recursive = reqArray.getByte();
		
		result = DataManagerUtil.deleteDirectory(recursive, path);

		if (result == true) {
			DataManagerUtil.writeLog("DELETE Directory success");
			resStatus = 0;
		}
		else {
			DataManagerUtil.writeLog("DELETE Directory fail");
			resStatus = 2;
		}
		
		// As in makeDirectory, the reply is a zero count and then status 0 on success or 2 on
		// failure.
		resArray.add(itemCount);
		resArray.add(resStatus);
		
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(resArray.get());

		return properties;
	}

	@Override
	public DataProperties getDirectoryList(byte aByFunctionId, byte[] reqPacket) {
		ByteArray reqArray = new ByteArray(reqPacket, 12);
		byte memoryType = reqArray.getByte();
		StringBuffer pathBuff = new StringBuffer(reqArray.getString(256));
		pathBuff.insert(0, '/');
		String path= pathBuff.toString();
		String[] directoryNames = DataManagerUtil.getDirectoryList(path);
		ByteArray resArray = new ByteArray();
		short itemCount = 0;
		
		if (directoryNames != null)
			itemCount = (short)directoryNames.length;

		resArray.add(itemCount);
	
		for (int i = 0; i < itemCount; i++) {
			Directory directory = new Directory();
			resArray.add(directory.makePacket(directoryNames[i], memoryType));
		}

		// The trailing status is 6 when nothing was listed, otherwise the inherited _status.
		resArray.add((short) (itemCount == 0 ? 6 : _status));
		
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(resArray.get());
		
		return properties;
	}

	@Override
	public DataProperties deleteFileInfo(byte aByFunctionId, byte[] reqPacket) {
		DataProperties properties = new DataProperties();
		ByteArray resArray = new ByteArray();
		ByteArray reqArray = new ByteArray(reqPacket, 10);
		String path;
		short itemCount;
		boolean result;
		String[] paths = null;
		byte memType;
		short sDeleteIndex;
		
		itemCount = reqArray.getShort();
		
		resArray.add(itemCount);
		DataManagerUtil.writeLog("deleteFile() itemCount=" + itemCount);
		
		paths = new String[itemCount];
		
		for (int i = 0; i < itemCount; i++) {
			// Each item carries a memory type byte and a short index, which are only logged, then
			// a 256-byte path.
			memType = reqArray.getByte();
			sDeleteIndex = reqArray.getShort();
			
			DataManagerUtil.writeLog("memType, index =" + memType + ", " + sDeleteIndex);
			
			path = reqArray.getString(256);
			DmMediaScanner.getInstance().setPath(path.trim());
			StringBuffer pathBuff = new StringBuffer(path);
			pathBuff.insert(0, '/');
			paths[i] = pathBuff.toString();
			
			DataManagerUtil.writeLog("deleteFile() path=" + paths[i]);
			result = DataManagerUtil.deleteFileData(paths[i]);
			
			if (result == true) {
				DataManagerUtil.writeLog("DELETE_FILE success");
				// Statuses here are written as shorts: 0 on success, 4 on failure.
				resArray.add((short)0);
			}
			else {
				DataManagerUtil.writeLog("DELETE_FILE fail=" + paths[i]);
				resArray.add((short)4);
			}
		}
		
		properties.setResponsePacket(resArray.get());
		
		return properties;
	}

	@Override
	public DataProperties getFileInfoAck(byte aByFunctionId, byte[] reqPacket, boolean isExternal) {
		// Acknowledgements go through FileInfoShelf.getInstance, whereas getFileInfo uses
		// getFileInfoShelf.
		return FileInfoShelf.getInstance().getDataAck(MediaVer.START_VER, aByFunctionId, reqPacket, isExternal);
	}

	@Override
	public DataProperties finishedTransfer() {
		ProtocolManager protocolManager = ProtocolManager.getInstance(ProtocolManager.ProtocolType.PLAIN);
		PacketSender sender = new PacketSender();
    	// The sender's response flag is cleared and it gets the plain protocol header before the
    	// transfer status is passed to it.
    	sender.setResponseFlag(false);
    	sender.setHeader(protocolManager.getPlainHeader());

		DataManagerUtil.setFileTransferStatus(sender);
		// The media scan runs after the status is handed over, and the method returns null, so no
		// reply packet is built here.
		DmMediaScanner.getInstance().scanMedia();

		return null;
	}

	@Override
	public DataProperties getAllFileList(byte aByFunctionId, boolean isAck) {
		MediaVer version = MediaVer.START_VER;
		if (true == DataManagerUtil.isSupportedGalleryStyle()) {
			version = MediaVer.GALLERY_STYLE_VER;
		}
		
		// If the shelf lookup gives null, the result is null.
		DbInfoShelf dbInfoShelf = DbInfoShelf.getDbInfoShelf(version);
		
		return (dbInfoShelf != null ? dbInfoShelf.getData(aByFunctionId, isAck) : null);
	}	

	@Override
	public DataProperties getFileDetailInfo(byte aByFunctionId, byte[] reqPacket) {
		FileDetailInfo fileInfo = null;
		
		// Only 14 (photo) and 15 (movie) have detail objects; any other id returns null.
		if (aByFunctionId == 14) {
			fileInfo = new PhotoDetailInfo(reqPacket);
		} else if (aByFunctionId == 15) {
			fileInfo = new MovieDetailInfo(reqPacket);
		} else {
			return null;
		}

		return fileInfo.getData();
	}
}
