package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;

/**
 * Entry point for memo folder requests. Each abstract method handles one protocol operation and
 * returns its result in DataProperties.
 */
public abstract class MemoFolderManager {
	public enum MemoFolderType {
		PLAIN_MEMO_FOLDER
	}

	/**
	 * Returns a new manager on every call, not a shared one. Any other type, including null,
	 * yields null, so callers must check the result.
	 */
	public static MemoFolderManager getInstance(MemoFolderType memoFolderType) {
		if (memoFolderType == MemoFolderType.PLAIN_MEMO_FOLDER) {
			return new PlainMemoFolderManager();
		} else {
			return null;
		}
	}

	/**
	 * This Method process the protocol for load function information of MemoFolder Functionality.
	 * 
	 * @return Load Function Info. result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoFolderFuncInfo();
	
	/**
	 * This Method process the protocol for load field of MemoFolder Functionality.
	 * 
	 * @return Load field of MemoFolder result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoFolderField();
	
	/**
	 * This Method process the protocol for load Item of MemoFolder Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Load Item result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoFolderItem(byte[] packet, boolean bAck);
	
	/**
	 * This Method process the protocol for load Data of MemoFolder Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Load Data result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoFolder(byte[] packet, boolean bAck);

	/**
	 * This Method process the protocol for save Item of MemoFolder Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Save Item result to be implemented in DataProperties class.
	 */
	public abstract DataProperties setMemoFolderItem(byte[] packet, boolean bAck);	
	
	/**
	 * This Method process the protocol for save Data of MemoFolder Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Save Data result to be implemented in DataProperties class.
	 */
	public abstract DataProperties setMemoFolder(byte[] packet, boolean bAck);

	/**
	 * This Method process the protocol for delete Data of MemoFolder Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @return Delete Data result to be implemented in DataProperties class.
	 */
	public abstract DataProperties deleteMemoFolder(byte[] packet);
	
	/**
	 * This Method process the protocol for MemoFolder information of MemoFolder Functionality.
	 * 
	 * @param bAck true : request of block, false : first request
	 * @return MemoFolder information result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoFolderInfo(boolean bAck);
}
