/*
 * Routes memo requests to the handlers for the device's memo version, which is parsed once when
 * the object is made. Version 1 uses the START_VER handlers, and versions 3 and 4 use the EF45
 * ones. For info and field queries any other version falls back to START_VER, but item and memo
 * reads and writes return null for it. Version 1 also splits single-memo reads and writes into a
 * first step and acknowledged follow-ups.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;

public class PlainMemoManager extends MemoManager {

	int nMemoVersion = DataManagerUtil.string2Int(DataManagerUtil.getMemoVersion());
	
	@Override
	public DataProperties getMemoFuncInfo() {
		DataManagerUtil.writeLog("PlainMemoManager - getMemoFuncInfo, Ver - " + nMemoVersion);
		
		MemoFunctionInfo memoFunctionInfo = null;
		
		switch (nMemoVersion) {
		case 3:
		case 4:
			memoFunctionInfo = MemoFunctionInfo.getFunctionInfo(MemoVer.EF45);
			break;
		default:
			break;
		}
		return memoFunctionInfo != null ? memoFunctionInfo.getData() : null;
	}

	@Override
	public DataProperties getMemoInfo(boolean isAck) {
		
		DataManagerUtil.writeLog("PlainMemoManager - getMemoInfo, Ver - " + nMemoVersion);
		
		MemoInfo memoInfo = null;
		
		switch (nMemoVersion) {
		case 1:
			memoInfo = MemoInfo.getMemoInfo(MemoVer.START_VER);
			break;
		case 3:
		case 4:
			memoInfo = MemoInfo.getMemoInfo(MemoVer.EF45);
			break;
		// Unknown versions are treated like version 1, both here and in getMemoField.
		default:
			memoInfo = MemoInfo.getMemoInfo(MemoVer.START_VER);
			break;
		}
		
		return memoInfo != null ? memoInfo.getData(isAck) : null;
	}

	@Override
	public DataProperties getMemoField() {
		MemoField memoField = null;
		
		switch (nMemoVersion) {
		case 1:
			memoField = MemoField.getMemoField(MemoVer.START_VER);
			break;
		case 3:
		case 4:
			memoField = MemoField.getMemoField(MemoVer.EF45);
			break;
		default:
			memoField = MemoField.getMemoField(MemoVer.START_VER);
			break;
		}
		
		return memoField != null ? memoField.getData() : null;
	}

	@Override
	public DataProperties getMemoItem(byte[] packet, boolean isAck) {
		MemoShelf memoShelf = null;
		
		switch (nMemoVersion) {
		case 1:
			memoShelf = MemoShelf.getMemoShelf(MemoVer.START_VER);
			break;
		case 3:
		case 4:
			memoShelf = MemoShelf.getMemoShelf(MemoVer.EF45);
			break;
		// Item requests have no fallback, so an unknown version yields null.
		default:
			break;
		}
		
		return memoShelf != null ? memoShelf.getDataItem(packet, isAck) : null;
	}

	@Override
	public DataProperties getMemo(byte[] packet, boolean isAck) {
		DataProperties dataProperties = null;
		
		switch (nMemoVersion) {
		case 1:
			// Version 1 answers in blocks. The first request asks the START_VER shelf, and
			// acknowledged requests go to the no-argument getMemoShelf() for the next block.
			if(!isAck)
				dataProperties = MemoShelf.getMemoShelf(MemoVer.START_VER).getDataBlock(packet);
			else
				dataProperties = MemoShelf.getMemoShelf().getDataBlock(packet);
			break;
		case 3:
		case 4:
			dataProperties = MemoShelf.getMemoShelf(MemoVer.EF45).getData(packet, isAck);
			break;
		default:
			break;
		}
		
		return dataProperties;
	}

	@Override
	public DataProperties setMemoItem(byte[] packet, boolean isAck) {
		MemoShelf memoShelf = null;
		
		switch (nMemoVersion) {
		case 1:
			memoShelf = MemoShelf.getMemoShelf(MemoVer.START_VER);
			break;
		case 3:
		case 4:
			memoShelf = MemoShelf.getMemoShelf(MemoVer.EF45);
			break;
		default:
			break;
		}
		
		return memoShelf != null ? memoShelf.setDataItem(packet, isAck) : null;
	}

	@Override
	public DataProperties setMemo(byte[] packet, boolean isAck) {
		
		DataProperties dataProperties = null;
		
		switch (nMemoVersion) {
		case 1:
			// Version 1 stores in steps. The first packet goes to setData, and acknowledged
			// packets go to setRemainData for the rest.
			if(!isAck) {
				dataProperties = MemoShelf.getMemoShelf(MemoVer.START_VER).setData(packet, isAck);
			}
			else {
				dataProperties = MemoShelf.getMemoShelf().setRemainData(packet);
			}
			break;
		case 3:
		case 4:
			dataProperties = MemoShelf.getMemoShelf(MemoVer.EF45).setData(packet, isAck);
			break;
		default:
			break;
		}
		return dataProperties;
	}

	/**
	 * Unlike the other item and memo methods, any version other than 3 or 4 falls back to
	 * START_VER here, so the routing step always yields a shelf.
	 */
	@Override
	public DataProperties deleteMemo(byte[] packet) {
		// Picks the shelf by the memo version, as the other methods do.
		return MemoShelf.getMemoShelf(nMemoVersion == 3 || nMemoVersion == 4 ? MemoVer.EF45 : MemoVer.START_VER).deleteData(packet);
	}

}
