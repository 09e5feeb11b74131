/*
 * Decodes the fixed 12-byte header at the start of a plain-protocol packet and writes it back out
 * for the reply. parse copies the fields out of the request; PlainProtocolManager then changes the
 * sequence number, length, codes and flags before calling getData.
 */
package com.almero.app.datamanager.protocol;

import com.almero.app.datamanager.util.ByteArray;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class PlainHeader {
	byte _commandCode;
	byte _pktSeqNo;
	short _pktLength;
	byte _moreFlag;
	byte _ackFlag;
	char _pktStatus;
	byte _funcCode;
	byte _opCode;
	byte _data[] = new byte[12];
	
	public boolean parse(byte[] data)
	{
		boolean result = false;
		
		// If the packet is shorter than 12 bytes, no field is set and the method returns false.
		if (data.length >= 12)
		{
			_commandCode = data[0];
			_pktSeqNo = data[1];
			byte[] pktLength = new byte[2];
			System.arraycopy(data, 2, pktLength, 0, 2);
			// BigInteger reads the two bytes as a big-endian signed value, so 0x00 0x0C gives 12.
			_pktLength = new BigInteger(pktLength).shortValue();
			_moreFlag = data[4];
			_ackFlag = data[5];
			byte[] pktStatus = new byte[2];
			System.arraycopy(data, 6, pktStatus, 0, 2);
			ByteBuffer byteBuffer = ByteBuffer.wrap(pktStatus);
			// ByteBuffer reads big-endian by default, so bytes 6 and 7 form the char high byte
			// first.
			_pktStatus = byteBuffer.getChar();
			_funcCode = data[8];
			_opCode = data[9];	
			byte[] itemCount = new byte[2];
			System.arraycopy(data, 10, itemCount, 0, 2);
			System.arraycopy(data, 0, _data, 0, 12);
	        result = true; 
		}
		
		return result;
		
	}
	
	public byte[] getData()
	{
		ByteArray byteArray = new ByteArray();
		byteArray.add(_commandCode);
		byteArray.add(_pktSeqNo);
		byteArray.add(_pktLength);
		byteArray.add(_moreFlag);
		byteArray.add(_ackFlag);
		// The status is cleared before it is written, so a reply never echoes the request's
		// status.
		_pktStatus = 0;
		byteArray.add(_pktStatus);
		byteArray.add(_funcCode);
		byteArray.add(_opCode);
		return byteArray.get();
	}
	
	public void increaseSeqNumber()
	{
		// The masked value mod 255 plus 1 keeps the number in 1..255. For example, 254 becomes
		// 255, and 255 wraps to 1 (0 + 1).
		_pktSeqNo = (byte)((_pktSeqNo & 0xFF)%255 + 1);
	}
	
	public void setPacketLength(short length)
	{
		_pktLength = length;
	}
	
	public byte getFuncCode()
	{
		return _funcCode;
	}
	public void setFuncCode(byte funcCode)
	{
		_funcCode = funcCode;
	}
	
	public byte getOpCode()
	{
		return _opCode;
	}
	public void setOpCode(byte opCode)
	{
		_opCode = opCode;
	}

	public void setMoreFlag(byte flag)
	{
		_moreFlag = flag;
	}
	
	public void setAckFlag(byte flag)
	{
		_ackFlag = flag;
	}
}
