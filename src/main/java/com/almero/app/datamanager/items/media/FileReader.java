/*
 * Sends a file in blocks of at most the response size minus 6 bytes. readFileData(byte[]) reads
 * the path and block number from the request, opens the file, registers with CloseListenerManager
 * and returns the first block. readFileData() reads each following block on the reader that
 * getFileReader(byte) returns. The stream is closed after the last block or after a read error.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileReader extends Item implements CloseListener {
	private static int MAX_FILE_DATA_BLOCK = PlainItemConstant.getResponseSize() - 6;

	protected short _blockSeq;
	protected String _path;
	protected int _fileSize;
	protected int _offset;
	protected File _file = null;
	protected FileInputStream _inputStream = null;
	protected short _blockLength;
	protected short _reqBlockSeq;
	protected ByteArray _byteArray = null;
	protected byte[] _readFileData = null;
	protected DataProperties _properties = new DataProperties();
	protected static FileReader _photoFileReader = null;
	
	/**
	 * Creates a new reader for each transfer that starts and keeps it in the static field,
	 * replacing any previous one.
	 */
	static FileReader getFileReader(MediaVer mediaVer, byte funcId){
		if (mediaVer == MediaVer.START_VER) {
			switch (funcId) {
				case 14:
				case 15:
				case 17:
					_photoFileReader =  new FileReader();
					return _photoFileReader;
			}
		}
		return null;
	}
	
	static FileReader getFileReader(byte funcId){
		FileReader fileReader;
		
		switch(funcId){
			case 14:
			case 15:
			case 17:
				fileReader =  _photoFileReader;
				break;
			default:
				fileReader = null;
				break;
		}
		return fileReader;
	}

	protected void makePacket(){
		_byteArray = new ByteArray();
		short itemCount = 1;
		_byteArray.add(itemCount);
		_byteArray.add(_status);
		_byteArray.add(_blockSeq);
		_byteArray.add(_blockLength);
		_byteArray.add(_readFileData);
		_properties.setResponsePacket(_byteArray.get());
		_properties.setReadFile(true);
		// Incremented after each packet, so successive blocks carry consecutive sequence numbers
		// starting at 0.
		_blockSeq++;
	}

	protected void readFile(){
		// Example: with a 1000-byte block and a 2500-byte file, calls read 1000 and 1000 with more
		// set, then 500 with more cleared, and that last call closes the stream.
		int restFileSize = _fileSize - _offset;
		if( restFileSize > MAX_FILE_DATA_BLOCK ){
			_readFileData = new byte[MAX_FILE_DATA_BLOCK];
			_properties.setMoreFlag(true);
		}
		else{
			_readFileData = new byte[restFileSize];
			_properties.setMoreFlag(false);
		}
		try {
			_blockLength = (short)_inputStream.read(_readFileData,0,_readFileData.length);
			DataManagerUtil.writeLog(" _blockLength=" + _blockLength);
			DataManagerUtil.writeLog(" restFileSize=" + restFileSize);
			if(restFileSize <= MAX_FILE_DATA_BLOCK){
				onClose();
			}
		} catch (IOException e) {
			e.printStackTrace();
			_status = 2;
			_blockLength = 0;
			_properties.setMoreFlag(false);
			onClose();
		}
		// _offset advances by the requested length, not by the count that read returns.
		_offset += _readFileData.length;
	}

	protected void openFile(String path){
		_file = new File(path);
		try {
			_inputStream = new FileInputStream(_file);
			CloseListenerManager.getInstance().addCloseListener(this);
			// The size is taken from available() on the just-opened stream, and _offset restarts
			// at 0.
			_fileSize = _inputStream.available();
			_offset = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	protected DataProperties readFileData(){
		readFile();
		makePacket();
		return _properties; 
	}
	
	public DataProperties readFileData(byte[] reqPacket){
		ByteArray reqArray = new ByteArray(reqPacket, 12);
		StringBuffer pathBuff = new StringBuffer(reqArray.getString(256)); 
		pathBuff.insert(0, '/');
		_path = pathBuff.toString().trim();
		_reqBlockSeq = reqArray.getShort();
		
		File file = new File(_path);
		
		// When the file is missing or cannot be opened, _properties is returned without a new
		// response packet.
		if(file.exists()){
			openFile(_path);
			if(_inputStream != null){
				readFile();
				makePacket();
			}
		}
		
		return _properties; 
	}

	@Override
	public synchronized void onClose() {
		try {
			_inputStream.close();
			
			CloseListenerManager.getInstance().removeCloseListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		_file = null;
	}
}
