/*
 * Routes each memo-folder request to the handler for the device's memo version. The version is
 * parsed once, when the object is made. Versions 3 and 4 both use the EF45 handlers, and any other
 * version makes every method return null, so callers must handle a null answer. Each method only
 * picks a handler and passes the packet and ack flag through.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;

public class PlainMemoFolderManager extends MemoFolderManager {

	/**
	 * Read at construction, so an existing instance does not see a later version change.
	 */
	int nMemoVersion = DataManagerUtil.string2Int(DataManagerUtil.getMemoVersion());
	
	@Override
	public DataProperties getMemoFolderFuncInfo() {
		DataManagerUtil.writeLog("PlainMemoFolderManager - getMemoFolderFuncInfo, Ver - " + nMemoVersion);
		
		MemoFolderFunctionInfo memoFolderFunctionInfo = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderFunctionInfo = MemoFolderFunctionInfo.getFunctionInfo(MemoVer.EF45);
			break;
		default:
			break;
		}
		return memoFolderFunctionInfo != null ? memoFolderFunctionInfo.getData() : null;
	}

	/**
	 * isAck is passed to the info object unchanged.
	 */
	@Override
	public DataProperties getMemoFolderInfo(boolean isAck) {
		MemoFolderInfo memoFolderInfo = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderInfo = MemoFolderInfo.getMemoFolderInfo(MemoVer.EF45);
			break;
		default:
			break;
		}
		
		return memoFolderInfo != null ? memoFolderInfo.getData(isAck) : null;
	}

	@Override
	public DataProperties getMemoFolderField() {
		MemoFolderField memoFolderField = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderField = MemoFolderField.getMemoFolderField(MemoVer.EF45);
			break;
		default:
			break;
		}
		
		return memoFolderField != null ? memoFolderField.getData() : null;
	}

	/**
	 * Removal goes to the shelf's deleteData with the raw packet; this path has no ack flag.
	 */
	@Override
	public DataProperties deleteMemoFolder(byte[] packet) {
		MemoFolderShelf memoFolderShelf = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderShelf = MemoFolderShelf.getMemoFolderShelf(MemoVer.EF45);
			break;
		default:
			break;
		}
		return memoFolderShelf != null ? memoFolderShelf.deleteData(packet) : null;
	}

	/**
	 * Folder reads use getData, while getMemoFolderItem below uses getDataItem on the same shelf.
	 */
	@Override
	public DataProperties getMemoFolder(byte[] packet, boolean isAck) {
		MemoFolderShelf memoFolderShelf = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderShelf = MemoFolderShelf.getMemoFolderShelf(MemoVer.EF45);
			break;
		default:
			break;
		}
		return memoFolderShelf != null ? memoFolderShelf.getData(packet, isAck) : null;
	}

	@Override
	public DataProperties getMemoFolderItem(byte[] packet, boolean isAck) {
		MemoFolderShelf memoFolderShelf = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderShelf = MemoFolderShelf.getMemoFolderShelf(MemoVer.EF45);
			break;
		default:
			break;
		}
		return memoFolderShelf != null ? memoFolderShelf.getDataItem(packet, isAck) : null;
	}

	/**
	 * Writes mirror the reads: setData for folders and setDataItem for single items, both on the
	 * EF45 shelf.
	 */
	@Override
	public DataProperties setMemoFolder(byte[] packet, boolean isAck) {
		MemoFolderShelf memoFolderShelf = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderShelf = MemoFolderShelf.getMemoFolderShelf(MemoVer.EF45);
			break;
		default:
			break;
		}
		return memoFolderShelf != null ? memoFolderShelf.setData(packet, isAck) : null;
	}

	@Override
	public DataProperties setMemoFolderItem(byte[] packet, boolean isAck) {
		MemoFolderShelf memoFolderShelf = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFolderShelf = MemoFolderShelf.getMemoFolderShelf(MemoVer.EF45);
			break;
		default:
			break;
		}
		return memoFolderShelf != null ? memoFolderShelf.setDataItem(packet, isAck) : null;
	}
}
