/*
 * Frames one response packet and sends it: the PlainHeader bytes, then the payload, then a CRC16,
 * over the Communicator chosen by connection type. Before sendPacket does anything, a caller must
 * set a header and clear the flag with setResponseFlag(false). Each packet sent sets the flag
 * again, so only one response goes out per reset.
 */
package com.almero.app.datamanager.util;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.protocol.PlainHeader;

public class PacketSender {
    /**
     * Starts true, so nothing is sent until the flag is cleared.
     */
    private boolean _finishedResponse = true;
    private PlainHeader _header;
    
    public void setResponseFlag(boolean flag) {
        _finishedResponse = flag;
    }
    
    public void setHeader(PlainHeader header) {
        _header = header;
    }
    
    public void sendPacketSuccess() {
        ByteArray resArray = new ByteArray();
        resArray.add((short)0);     // Result code is 0
        resArray.add((short)0);     // Reserved Field1
        sendPacket(resArray.get());
    }
    
    public void sendPacket(final byte[] data) {

        DataManagerUtil.writeLog("sendPacket");
                
        // Only one response is sent per request
        if(_finishedResponse) return;
        _finishedResponse = true;
        
        // Calculate Packet Size
        short packetSize = (short)(data.length + 10 + 2); // data length + header length + crc size
        
        DataManagerUtil.writeLog("response pkt size="+packetSize);
        
        _header.setPacketLength(packetSize);
        // Length and sequence are updated on the header before getData() takes its bytes.
        _header.increaseSeqNumber();
        
        // Attach a header
        byte [] headerData = _header.getData();      
        byte[] resPkt = new byte[headerData.length+data.length+2];
        System.arraycopy(headerData, 0, resPkt, 0, headerData.length);
        System.arraycopy(data, 0, resPkt, headerData.length, data.length);
        
        // The CRC covers header and payload only, and its length is passed as a bit count, (length
        // - 2) * 8.
        short result = DataManagerUtil.calculateCRC16(resPkt, (resPkt.length-2)*8);
        
        // Attach a crc
        byte[] crc = DataManagerUtil.shortToBytes(result);
        resPkt[resPkt.length-2] = crc[0];
        resPkt[resPkt.length-1] = crc[1];
        
        // The transport depends on whether the connection is Wi-Fi.
        Communicator comm = Communicator.getCommunicator(DataManagerUtil.isWifiConnection());
        comm.sendPacket(resPkt);
    }
}
