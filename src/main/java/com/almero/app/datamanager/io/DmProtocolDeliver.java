/*
 * Reassembles incoming byte chunks into one request packet across calls to parsePacket, using the
 * fields reading, position, pktLength and reqPacket. A complete request goes to ProtocolManager's
 * PLAIN parser, and its response is written back through the ObexStreamWrapper with a header
 * prefixed. The constructor builds that header once into the static _obexHeader, and addObexHeader
 * patches the total length into it on every send. Output happens only after setDSclass has
 * supplied a stream; close clears the stream again.
 */
package com.almero.app.datamanager.io;

import android.util.Log;

import com.almero.app.datamanager.protocol.ProtocolManager;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.PacketSender;
import com.almero.lib.bluecove.com.intel.bluetooth.obex.OBEXServerSessionImpl;
import com.almero.lib.datamanager.ObexStreamWrapper;

public class DmProtocolDeliver extends Communicator {
	
	/**
	 * reading stays true between chunks of the same packet; position counts the bytes already
	 * copied into reqPacket.
	 */
	private boolean reading = false;
	private int readSize = 0;
	private short pktLength = 0;
	private int position = 0;
	private byte[] reqPacket = null;
	byte[] _responsePacket = null;
	OBEXServerSessionImpl _session = null;
	/**
	 * Built by makeObexHeader: a marker byte, a length field at offsets 1-2 patched by
	 * addObexHeader, the service name's byte length as a short, then the name bytes.
	 */
	protected static byte[] _obexHeader;
	
	private ObexStreamWrapper _dsStream =  null;


    DmProtocolDeliver()
    {
		makeObexHeader();
    }
	
	protected void makeObexHeader(){
		String serviceName = "datamanager_protocol";
		// The service name is plain ASCII, so its 20 characters become 20 bytes.
		byte[] serviceByte = serviceName.getBytes();
		short serviceByteLen = (short)serviceByte.length;
		short length = 0;
		
		ByteArray byteArrayObexHeader = new ByteArray();
		byteArrayObexHeader.add((byte)0x55);
		byteArrayObexHeader.add(length);
		byteArrayObexHeader.add(serviceByteLen);
		byteArrayObexHeader.add(serviceByte);
		
		_obexHeader = byteArrayObexHeader.get();		
	}
	
	public void setObexSessionBase(OBEXServerSessionImpl session){
		_session = session;
	}
	
	@Override
	public void close(){
		// close acts only while a stream is set, so repeated calls do nothing.
		if (_dsStream != null){
			setDSclass(null);
			DataManagerUtil.setCalledPwd(false);
			Log.d ("DM-DEBUG", "Called Close");
		}
		
	}
	@Override
	public void closeInternal(){
		Log.d("DM-DEBUG", "finally - closeInternal()");
		close();
        // finishDataManager runs even when close found no stream.
        DataManagerUtil.finishDataManager();
	}
	
	@Override
	public void sendAbort(){
		Log.d("DM-DEBUG", "send abort!!");
		// An empty body means the peer receives only the header.
		sendPacket(new byte[] {});
	}
	@Override
	public void sendAbortFOTA(){
		Log.d("DM-DEBUG", "send abort FOTA!!");
		
		sendPacket(new byte[] {});
	}	
	
	/**
	 * Sets the session's request-sent flag to true when it is false; without a session this does
	 * nothing.
	 */
	private void resetSendReceiveFlag(){
		if(_session != null){
			if (_session.getRequestSent()) {
				DataManagerUtil.writeLog("RequestSent is false");
			} else {
				_session.setRequestSent(true);
			}
		}
	}
	
	@Override
	public void sendPacket(byte[] senddata) {
		if (_dsStream != null)
		{
			byte[] sendData = addObexHeader(senddata);
			_dsStream.write(sendData, 0, sendData.length);
		}
	}
	
	protected byte[] addObexHeader(byte[] pkt)
	{
		// The length is the header plus the body. With the 25-byte header and a 14-byte body it is
		// 39. A total above 32767 wraps to a negative short, and the array allocation below then
		// throws.
		short length = (short) (_obexHeader.length + pkt.length);
		byte[] tempLen = DataManagerUtil.shortToBytes(length);
		
		// patch the total length into the shared header (bytes 1-2)
		System.arraycopy(tempLen, 0, _obexHeader, 1, 2);
		
		byte[] p = new byte[length];
		System.arraycopy(_obexHeader, 0, p, 0, _obexHeader.length);
		System.arraycopy(pkt, 0, p, _obexHeader.length, pkt.length);

		return p;	
	}
	
	@Override
	public void parsePacket(byte[] readBuffer) {
		readSize = readBuffer.length;
		
		if (false == reading)
		{
			// Only the first chunk of a packet is read for the declared length. A length under 10
			// is dropped with reading left false, so the next chunk is treated as a new packet.
			ByteArray ba = new ByteArray(readBuffer, 2);
		
			pktLength = ba.getShort();
			if (pktLength < 10) {
				DataManagerUtil.writeLog("invalid packet length=" + pktLength);
				position = 0;
				return;
			}
			reqPacket = new byte[pktLength];
		}
		
		
		
		
		if (pktLength < position + readSize)
		{	
			byte[] last4Packet = new byte[4];
			// Only a chunk of at least 14 bytes has a tail of four bytes to copy for
			// isShortPacket.
			if (readSize >= 14) {
				DataManagerUtil.writeLog("maybe duplicate func code="+ readBuffer[8]);
				DataManagerUtil.writeLog("maybe duplicate op code="+ readBuffer[9]);
				System.arraycopy(readBuffer, readSize - 4, last4Packet, 0, 4);
			}
			if (readSize >= 14 && isShortPacket(readSize, last4Packet))
			{
				// inspect the last 14-byte packet of the buffer
				int divCount = readSize / 14;
				divCount = divCount - 1;
				int funcCodeIndex = 8 + (divCount * 14);
				int opCodeIndex = 9 + (divCount * 14);
				byte funcCode = readBuffer[funcCodeIndex];
				byte opCode =  readBuffer[opCodeIndex];
				
				DataManagerUtil.writeLog("maybe duplicate func code2="+ funcCode);
				DataManagerUtil.writeLog("maybe duplicate op code2="+ opCode);
				// On any other op code this returns without clearing reading or position.
				if (opCode != 2) {
					return;
				}
				Log.d ("DM-DEBUG","CONN_ABORTED!!");
				closeInternal();
				return;
			}
			DataManagerUtil.writeLog("packet exceeds declared length");
			// A chunk that overruns the declared length resets the state and is dropped.
			reading = false;
			position = 0;
			return;
		}

		
		System.arraycopy(readBuffer, 0, reqPacket, position, readSize);
		position += readSize;
		
		
		if (position < pktLength)
		{
			
			DataManagerUtil.writeLog("reading");
			reading = true;
			return;
		}
		else
		{
			
			DataManagerUtil.writeLog("read complete");
			// When byte 9 is 0x90 nothing is parsed, and _responsePacket keeps the previous
			// response, which is sent again below.
			if (reqPacket[9] == (byte) 0x90){
				DataManagerUtil.writeLog("RETRANSMISSION!!");
			} else {
				_responsePacket = ProtocolManager.getInstance(ProtocolManager.ProtocolType.PLAIN).parse(reqPacket);
			}
			// The state is reset so the next chunk starts a new packet.
			resetSendReceiveFlag();
			reading = false;
			position = 0;
		}
		

		// whole packet has been read
		
		if (_responsePacket != null) {
			sendPacket(_responsePacket);		
			// The response is written before closeInternal clears the stream, so an op code of 2
			// still reaches the peer.
			int opcode  = _responsePacket[9] & 0xFF;
			switch(opcode) {
			case 2 :
				Log.d ("DM-DEBUG","ABORT_CONNECT");
				closeInternal();
				break;
			}	
		}
	}
	
	
	/**
	 * Returns true when readSize is a multiple of 14, or when the remainder is 4 and the last four
	 * bytes match the listed values; any other remainder gives false.
	 */
	private boolean isShortPacket(int readSize, byte[] last4Packet) {
		boolean result = true;
		for (int i = 0 ; i < last4Packet.length ; i++)
		{
			Log.d ("DM-DEBUG","last4Packet["+i+"]="+last4Packet[i]);
		}
		
		int remainder =  readSize % 14;
		
		switch(remainder)
		{
		case 0 : break;
		case 4 : 
		if (last4Packet[0] == 0x44 &&
			last4Packet[1] == 0x58 &&
			last4Packet[2] == -12 &&
			last4Packet[3] == 0x7E)
		{
			Log.d ("DM-DEBUG","true!!");
			break;
		}		
		else
		{
			Log.d ("DM-DEBUG","false!!");
		}
		default :
			Log.d ("DM-DEBUG","false last!!");
			result = false;
		}
		
		
		return result;
	}
	
	/**
	 * Empty, so running this object on a thread does nothing.
	 */
	@Override
	public void run() {

	}

	@Override
	public void setDSclass (ObexStreamWrapper dsStream) {
		
		_dsStream = dsStream;
				
	}
	/**
	 * Reports success once to the stored PacketSender and then clears it, so a second call sends
	 * nothing.
	 */
	public void sendPasswordResponse()
	{
		
		PacketSender packetSender = DataManagerUtil.getPacketSender();
		if (packetSender !=null)
		{
			packetSender.sendPacketSuccess();
		}
		DataManagerUtil.setPacketSender(null);
		
	}

}
