package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;

/**
 * Entry point for memo requests. Each abstract method handles one protocol operation and returns
 * its result in DataProperties.
 */
public abstract class MemoManager {
	public enum MemoType {
		PLAIN_MEMO
	}

	/**
	 * Returns a new manager on every call, not a shared one. Any other type, including null,
	 * yields null, so callers must check the result.
	 */
	public static MemoManager getInstance(MemoType memoType) {
		if (memoType == MemoType.PLAIN_MEMO) {
			return new PlainMemoManager();
		} else {
			return null;
		}
	}

	/**
	 * This Method process the protocol for load function information of Memo Functionality.
	 * 
	 * @return Load Function Info. result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoFuncInfo();
	
	/**
	 * This Method process the protocol for load field of Memo Functionality.
	 * 
	 * @return Load field of Memo result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoField();
	
	/**
	 * This Method process the protocol for load Item of Memo Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Load Item result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoItem(byte[] packet, boolean bAck);
	
	/**
	 * This Method process the protocol for load Data of Memo Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Load Data result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemo(byte[] packet, boolean bAck);

	/**
	 * This Method process the protocol for save Item of Memo Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Save Item result to be implemented in DataProperties class.
	 */
	public abstract DataProperties setMemoItem(byte[] packet, boolean bAck);	
	
	/**
	 * This Method process the protocol for save Data of Memo Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @param bAck true : request of block, false : first request
	 * @return Save Data result to be implemented in DataProperties class.
	 */
	public abstract DataProperties setMemo(byte[] packet, boolean bAck);

	/**
	 * This Method process the protocol for delete Data of Memo Functionality.
	 * 
	 * @param packet Request packet parameter
	 * @return Delete Data result to be implemented in DataProperties class.
	 */
	public abstract DataProperties deleteMemo(byte[] packet);

	/**
	 * This Method process the protocol for Memo information of Memo Functionality.
	 * 
	 * @param bAck true : request of block, false : first request
	 * @return Memo information result to be implemented in DataProperties class.
	 */
	public abstract DataProperties getMemoInfo(boolean bAck);
}
