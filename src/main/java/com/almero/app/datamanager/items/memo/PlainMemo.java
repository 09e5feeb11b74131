/*
 * Converts one memo to and from the byte packets of a transfer protocol, splitting long text into
 * chunks. For sending, init(NoteData) copies a stored note's id, time and text and sizes the first
 * chunk. Each encoding() then writes the fixed fields and one chunk, and moveNextPacket() sizes
 * the next chunk until isLastPacket() is true. For receiving, init(ByteArray) reads the first
 * packet and add() appends later chunks to one buffer. insert() or update() store that buffer and
 * report whether more bytes are due. _totalRSize counts the bytes handed over in either direction.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteDataManager;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;

class PlainMemo extends Item {
	int			_bgColor;
	ByteArray	_byteArray;
	short 		_contentSize;
	short 		_index;
	short		_rSize;
	
	String		_content;
	
	short		_year;
	byte		_month;
	byte		_day;
	byte		_hour;
	byte		_minute;
	
	byte		_lock;
	
	NoteDataManager.NoteData 	_noteData;
	short		_totalRSize = 0;
	short		_remainContentSize;
	int			_startIndex = 0;
	
	byte[]		_responsePacket = new byte[10];
	private StringBuffer	_contentBuffer;
	private boolean _lastPacket = false;
	/**
	 * Month is kept 1-based, so Calendar's 0-based MONTH gets 1 added, and getTime() takes it off
	 * again. The method ends by sizing the first chunk, so encoding() can follow at once.
	 */
	void init(NoteDataManager.NoteData noteData) {
		_noteData = noteData;
		_index = (short)_noteData.mDBID;
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(_noteData.mTime);
		_year = (short)date.get(Calendar.YEAR);
		_month = (byte)(date.get(Calendar.MONTH) + 1);
		_day = (byte)date.get(Calendar.DAY_OF_MONTH);
		_hour = (byte)date.get(Calendar.HOUR_OF_DAY);
		_minute = (byte)date.get(Calendar.MINUTE);
		
		DataManagerUtil.writeLog("init(NoteData noteData) _year=" + _year);
		DataManagerUtil.writeLog("init(NoteData noteData) _month=" + _month);
		DataManagerUtil.writeLog("init(NoteData noteData) _day=" + _day);
		DataManagerUtil.writeLog("init(NoteData noteData) _hour=" + _hour);
		DataManagerUtil.writeLog("init(NoteData noteData) _minute=" + _minute);
		_content = _noteData.mText;
		try {
			// Size is counted in EUC-KR bytes, the same encoding that encoding() slices, so chunk
			// offsets line up. If the charset is unavailable the size keeps its prior value, which
			// is 0 on a new object.
			_contentSize = (short)_content.getBytes("EUC-KR").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataManagerUtil.writeLog("init(NoteData noteData) _contentSize=" + _contentSize);
		
		checkResponseSize();
		
		_bgColor = 0xff0000;
		_lock = 0;	
	}
	
	/**
	 * Reads in a fixed order: index, year, month, day, hour, minute, total size, chunk size, chunk
	 * text of _rSize bytes, colour and lock. The buffer started here is the one that add() extends
	 * and insert() or update() store.
	 */
	void init(ByteArray packet) {
		_index = packet.getShort();
		_year = packet.getShort();
		_month = packet.getByte();
		_day = packet.getByte();
		_hour = packet.getByte();
		_minute = packet.getByte();
		
		_contentSize = packet.getShort();
		_rSize = packet.getShort();
		DataManagerUtil.writeLog("init() _contentSize=" + _contentSize);
		DataManagerUtil.writeLog("init() _rSize=" + _rSize);
		_content = packet.getString(_rSize);
		DataManagerUtil.writeLog("init() _content=" + _content + "end");
		_bgColor = packet.getInt();
		_lock = packet.getByte();
		
		_contentBuffer = new StringBuffer(_content);
		
	}
	
	/**
	 * Reads the same layout as init(ByteArray) but only appends the chunk text. Every other field
	 * is overwritten, so the latest packet's values win. It needs init(ByteArray) first, because
	 * that call creates the buffer.
	 */
	void add(ByteArray packet) {
		_index = packet.getShort();
		_year = packet.getShort();
		_month = packet.getByte();
		_day = packet.getByte();
		_hour = packet.getByte();
		_minute = packet.getByte();
		
		_contentSize = packet.getShort();
		_rSize = packet.getShort();
		String content = packet.getString(_rSize);
		_bgColor = packet.getInt();
		_lock = packet.getByte();
		
		_contentBuffer.append(content);
	}
	
	/**
	 * True while fewer bytes have been counted than the announced total, meaning another packet is
	 * expected.
	 */
	private boolean isRemain() {
		return _totalRSize < _contentSize;
	}
	
	private long getTime() {
		Calendar c = Calendar.getInstance();
		c.set(_year, _month - 1, _day, _hour, _minute);
		return c.getTimeInMillis();
	}
	
	/**
	 * Stores the whole buffer so far as a new note, then adds this packet's chunk size to the
	 * total. With no note manager nothing is stored, but the count still advances.
	 */
	boolean insert() {
		DataManagerUtil.writeLog("insert");
    	NoteDataManager ndm = DataManagerUtil.getNoteManager();
        if(ndm != null) 
        {
        	ndm.dmDbInsert(_contentBuffer.toString(), getTime());
        	DataManagerUtil.releaseNoteManager();
        }
        
        _totalRSize += _rSize;
        
        return isRemain();
	}
	
	boolean update() {
		DataManagerUtil.writeLog("update");
    	NoteDataManager ndm = DataManagerUtil.getNoteManager();
        if(ndm != null) 
        {
        	ndm.dmDbUpdate(_index, _contentBuffer.toString(), getTime());
        	DataManagerUtil.releaseNoteManager();
        }
        
        _totalRSize += _rSize;
        
        return isRemain();
	}
	
	byte[] getNormalResult() {
		ByteArray resArray = new ByteArray();
		short resultCount = 1;
		resArray.add(resultCount);
		resArray.add(_status);
		return resArray.get();
	}
	
	// 19 bytes of each response packet are reserved for the memo item's fixed fields
	private void checkResponseSize() {
		DataManagerUtil.writeLog("checkResponseSize");
		// Example, if the response size were 100 and the content 200 bytes. First call: 219 > 100
		// and 219 - 0 > 100, so _rSize is 81 and the total 81. Second call: 219 - 81 = 138 > 100,
		// again 81, total 162. Third call: 219 - 162 = 57 fits, so this is the last packet, with
		// _rSize 38 and total 200.
		if(_contentSize + 19 > PlainItemConstant.getResponseSize()) {
			if(_contentSize + 19 - _totalRSize > PlainItemConstant.getResponseSize()) {
				_rSize = (short)(PlainItemConstant.getResponseSize() - 19);
				DataManagerUtil.writeLog("have more packet _responseSize=" + _rSize);
			} else {
				_lastPacket = true;
				_rSize = (short)(_contentSize - _totalRSize);
				DataManagerUtil.writeLog("last response packet1 _contentSize=" + _contentSize);
				DataManagerUtil.writeLog("last response packet1 _remainContentSize=" + _remainContentSize);
				DataManagerUtil.writeLog("last response packet1 _responseSize=" + _rSize);
			}
		} else {
			_lastPacket = true;
			_rSize = _contentSize;
			DataManagerUtil.writeLog("last response packet2 _responseSize=" + _rSize);
		}
		
		_remainContentSize = (short)(_contentSize - _totalRSize - _rSize);
		// The total moves forward here, before encoding(), so that encoding() can use it as the
		// next start offset.
		_totalRSize += _rSize;
	}
	
	/**
	 * Call this between encoding() calls while isLastPacket() is false, so the next encoding()
	 * writes the following chunk.
	 */
	void moveNextPacket() {
		checkResponseSize();
	}
	
	void encoding() {
		_byteArray = new ByteArray();
		_byteArray.add(_status);
		_byteArray.add(_index);
		_byteArray.add(_year);
		_byteArray.add(_month);
		_byteArray.add(_day);
		_byteArray.add(_hour);
		_byteArray.add(_minute);
		DataManagerUtil.writeLog("_year=" + _year);
		DataManagerUtil.writeLog("_month=" + _month);
		DataManagerUtil.writeLog("_day=" + _day);
		DataManagerUtil.writeLog("_hour=" + _hour);
		DataManagerUtil.writeLog("_minute=" + _minute);
		
		DataManagerUtil.writeLog("_content=" + _content);
		try {
			DataManagerUtil.writeLog("_content length=" + _content.getBytes("EUC-KR").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataManagerUtil.writeLog("_responseMemoSize=" + _rSize);
		// Starts at the byte where the previous chunk ended. _startIndex then moves to the new total
		// for the next call.
		byte[] content = _content.getBytes(Charset.forName("EUC-KR"));
		byte[] responseBytes = Arrays.copyOfRange(content, _startIndex, content.length);
		_startIndex = _totalRSize;
		DataManagerUtil.writeLog("_contentSize=" + _contentSize);
		DataManagerUtil.writeLog("_rSize=" + _rSize);
		_byteArray.add(_contentSize);
		_byteArray.add(_rSize);
		// Only _rSize bytes of the remaining content go into this packet.
		_byteArray.add(DataManagerUtil.fixData2(responseBytes, _rSize));
		
		_byteArray.add(_bgColor);
		_byteArray.add(_lock);
	}
	
	byte[] getData() {
		return _byteArray.get();
	}
	
	int getMemoLength() {
		return _contentSize;
	}
	
	boolean isLastPacket() {
		return _lastPacket;
	}
}
