/*
 * Receives a file block by block from requests and writes it to local storage. The static factory
 * hands out one shared writer for function ids 14, 15 and 17, and keeps it while the last request
 * flagged more blocks. writeFileData parses each request, creates the file on the first block and
 * appends later ones, then closes the file when the more-flag is zero. The start flag and the open
 * stream tie initWriting, the write methods and onClose together, and onClose is also registered
 * with the close listener manager.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriter extends Item implements CloseListener{
	protected short _itemCount = 0; 
	protected String _path; 
	protected DataProperties _properties = new DataProperties();
	protected File _file = null;
	protected FileOutputStream _outputStream = null;

	
	protected byte _moreFlag; 
	protected ByteArray _byteArray = new ByteArray();	
	protected byte[] _blockData;
	protected int _blockLength;
	protected String _fullPath;
	protected String _fileName;
	protected short _seq;
	protected static FileWriter _photoFileIO = null;
	private boolean m_bStart = false;
	
	/**
	 * A zero or negative more-flag from the last request replaces the shared writer with a new
	 * one; any other version or id gives null.
	 */
	static FileWriter getFileWriter(MediaVer version, byte aByFunctionId) {
		if (version  == MediaVer.START_VER) {
			switch (aByFunctionId) {
			case 14:
			case 15:
			case 17:
				// reuse the writer while a multi-block transfer is still in progress
				if (_photoFileIO == null || _photoFileIO.getMoreFlag() <= 0) {
					_photoFileIO = new FileWriter();
				}
				return _photoFileIO;
			default:
				break;
			}
		}
		
		return null;
	}

	public static FileWriter getFileWriter() {
		return _photoFileIO;
	}
	
	public short getMoreFlag() {
		return _moreFlag;
	}
	
	public void resetMoreFlag() {
		_moreFlag = 0;
	}
	
	protected void makePacket() {
		_byteArray.add((short)0);
		_byteArray.add(_status);
	}
	
	public DataProperties writeFileData(byte[] reqPacket) {
		initWriting(reqPacket);
		// Only a block with sequence 0 that arrives while no transfer is open creates the file;
		// every other block is appended to the stream already open.
		if (0 == _seq && m_bStart == false) {
			m_bStart = true;
			writeFileFirst(_path, _blockData);	
			// Only the first block appends the status reply to _byteArray; later blocks add
			// nothing to it.
			makePacket();
		}
		else		
			writeFile(_blockData);
		
		if (_moreFlag == 0) {
			onClose();
			_properties.setAck(false);
		}
		
		else {
			_properties.setAck(true);
		}
		_itemCount = 0;
		_properties.setResponsePacket(_byteArray.get());
		return _properties;
	}
	
	private void initWriting(byte[] reqPacket) {
		// Byte 4 of the request is the more-flag; the fields below start at offset 12: a 256-byte
		// path, a short sequence number, a char length and that many data bytes.
		_moreFlag = reqPacket[4];
		
		ByteArray reqArray = new ByteArray(reqPacket, 12);
		if (m_bStart == false) {
			String path = reqArray.getString(256);
			DmMediaScanner.getInstance().setPath(path.trim());
			StringBuffer pathBuff = new StringBuffer(path);
			pathBuff.insert(0, '/');
			_path= pathBuff.toString().trim();
		}
		else {
			// path is only sent meaningfully with the first block; skip it
			reqArray.movePosition(256);
		}
		_seq = reqArray.getShort();
		_blockLength = reqArray.getChar();
		_blockData = reqArray.getBytes(_blockLength);
		_fileName = DataManagerUtil.getFileName(_path);
	}
	
	private void writeFileFirst(String path, byte[] data) {
		DataManagerUtil.writeLog("writeFileFirst");
		boolean result;
		
		_fullPath = path;
		_file = new File(_fullPath);
		try {
			// An existing file is only logged; the stream opened next truncates it.
			result = _file.createNewFile();
			if (result == false)
				DataManagerUtil.writeLog("file exist!!=" + _fullPath);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		try {
			_outputStream = new FileOutputStream(_file);
			
			// The listener is registered before the first write, so a write that fails still
			// leaves a listener that can close the stream.
			CloseListenerManager.getInstance().addCloseListener(this);
			_outputStream.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			_status = 2;
		} catch (IOException e) {
			e.printStackTrace();
			_status = 2;
		}
	}
	
	private void writeFile(byte[] data) {
		try {
			if (_outputStream != null)
				_outputStream.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	
	@Override
	public synchronized void onClose() {
		m_bStart = false;
		
		DataManagerUtil.writeLog("closeFile2()");
		try {
			if (_outputStream != null) {
				// Forces the written bytes out to the device before the stream is closed.
				_outputStream.getFD().sync();
				_outputStream.close();
				CloseListenerManager.getInstance().removeCloseListener(this);
				_outputStream = null;				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
