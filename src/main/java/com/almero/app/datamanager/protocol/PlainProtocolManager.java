/*
 * Turns one raw request packet into one reply packet for the plain protocol. parse decodes the
 * header into a fresh PlainHeader. getData then dispatches on the function and opcode bytes to the
 * device, UMS, memo, memo-folder, message and media managers. parse then rewrites the header's
 * length, sequence number and flags, and appends the payload and a CRC16. The shared singleton
 * keeps the current header and the codes of the last non-ACK request, so an ACK (opcode 0x06) acts
 * on whatever request came before it.
 */
package com.almero.app.datamanager.protocol;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.items.deviceinfo.DeviceInfoManager;
import com.almero.app.datamanager.items.media.MediaManager;
import com.almero.app.datamanager.items.memo.MemoFolderManager;
import com.almero.app.datamanager.items.memo.MemoManager;
import com.almero.app.datamanager.items.message.MessageManager;
import com.almero.app.datamanager.items.ums.UmsManager;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.PacketSender;

class PlainProtocolManager extends ProtocolManager {
	
	private static PlainProtocolManager _manager = null;
	
	MediaManager _mediaManager;
	DeviceInfoManager _deviceManager;
	MemoManager _memoManager;
	MemoFolderManager _memoFolderManager;
	MessageManager _messageManager;
	UmsManager _umsManager;
	
	byte[] _responsePacket = new byte[PlainItemConstant.getResponseSize()];
	/**
	 * Replaced by parseHeader on each request, so getPlainHeader returns the latest request's
	 * header, including any codes or flags parse has rewritten.
	 */
	PlainHeader _plainHeader;
	
	/**
	 * Message type saved from the first MESSAGE GET_ITEM_RANGE request, so ACKs that continue that
	 * range can reuse it.
	 */
	byte _prevMsgType;
	/**
	 * Function code and opcode of the last request whose opcode was not 0x06. Both start at zero.
	 */
	byte _prevFuncCode;
	byte _prevOpCode;

	private PlainProtocolManager()
	{
		init();
	}
	@Override
	public PlainHeader getPlainHeader() {
		return _plainHeader;
	}
	/**
	 * The first call builds the instance, which runs init; later calls return that same object.
	 */
	public static ProtocolManager getInstance()
	{	
		if (_manager == null )
		{
			DataManagerUtil.writeLog("_manager is null");
			_manager = new PlainProtocolManager();
		}
		
		return _manager;
	}
	
	/**
	 * Binds each item manager to its plain variant once, at construction.
	 */
	private void init()
	{
		_mediaManager = MediaManager.getInstance(MediaManager.MediaType.PLAIN_MEDIA);
		_deviceManager = DeviceInfoManager.getInstance(DeviceInfoManager.DeviceType.PLAIN_DEVICE_INFO);
		_memoManager = MemoManager.getInstance(MemoManager.MemoType.PLAIN_MEMO);
		_memoFolderManager = MemoFolderManager.getInstance(MemoFolderManager.MemoFolderType.PLAIN_MEMO_FOLDER);
		_messageManager = MessageManager.getInstance(MessageManager.MessageType.PLAIN_MESSAGE);
		_umsManager = UmsManager.getInstance();
	}

	@Override
	public byte[] parse(byte[] packet) {

		// Stays null when the header is too short or getData yields nothing, so the caller gets no
		// reply.
		byte[] responsePacket = null;
		if (true == parseHeader(packet))
		{
			// A fresh request, so isAck is false; only the 0x06 branch inside getData
			// re-dispatches with isAck true.
			DataProperties property = getData(_plainHeader.getFuncCode(), _plainHeader.getOpCode(), false, packet);
			if (property != null)
			{
				byte[] data = property.getResponsePacket();
				if (data == null)
				{
					// A handler that sets no payload, such as CONN_ABORTED, still gets a body: the
					// short value 5 converted to bytes.
					data = DataManagerUtil.shortToBytes((short) 5);
				}
				
				//set response packet data, header
				short packetSize = (short) (data.length + 10 + 2);
				DataManagerUtil.writeLog("response pkt size=" + packetSize);
				// The length field is the payload length plus 12, so a 2-byte body gives 14. The
				// short cast wraps once the payload exceeds 32755 bytes.
				_plainHeader.setPacketLength(packetSize);
				// The reply carries the request's sequence number plus one.
				_plainHeader.increaseSeqNumber();
				// The header still holds the ACK's own opcode, so the reply is relabelled with the
				// codes of the request the ACK continued.
				if (_plainHeader.getOpCode()==0x06)
	            {
					_plainHeader.setFuncCode(_prevFuncCode);
					_plainHeader.setOpCode(_prevOpCode);
	            }
				
				// Both flags are set either way because the header was parsed from the request and
				// would otherwise keep the request's own flags.
				if ((true == property.isReadFile()) || (true == property.isAck()))
				{
					_plainHeader.setAckFlag((byte) 0x01);
					DataManagerUtil.writeLog("isReadFile true!!");
				}
				else
					_plainHeader.setAckFlag((byte) 0x00);
					
				if (true == property.isMoreFlag())
				{
					_plainHeader.setMoreFlag((byte) 0x01);
					DataManagerUtil.writeLog("isMoreFlag true!!");
				}
				else
					_plainHeader.setMoreFlag((byte) 0x00);
				
				byte[] header = _plainHeader.getData();
				// Two trailing bytes are reserved for the CRC, which covers everything before
				// them.
				responsePacket = new byte[header.length + data.length + 2 ];
				System.arraycopy(header, 0, responsePacket, 0, header.length);
				System.arraycopy(data, 0, responsePacket, header.length, data.length);
				
				//calculate and append CRC16
				short crcResult = DataManagerUtil.calculateCRC16(responsePacket,(responsePacket.length-2)*8);
				// calculateCRC16 takes its length in bits: a 14-byte buffer is checked over its
				// first 12 bytes, which is 96 bits. The two result bytes fill the reserved tail in
				// the order shortToBytes returns them.
				byte[] crcByteArray = DataManagerUtil.shortToBytes(crcResult);
				responsePacket[responsePacket.length - 2] = crcByteArray[0];
				responsePacket[responsePacket.length - 1] = crcByteArray[1];				
			}
		}
		return responsePacket;
	}
	

	private boolean parseHeader(byte[] packet)
	{
		_plainHeader = new PlainHeader();
		return _plainHeader.parse(packet);
	}
	
	/**
	 * Returns the handler's DataProperties, or null when no branch sets one, including the many
	 * branches that only log. isAck is true only when this is reached through an ACK, and it lets
	 * handlers pick their continuation variant.
	 */
	private DataProperties getData(byte funcCode, byte opCode, boolean isAck, byte[] packet)
	{
		DataProperties data = null;

		// remember the last request so that an ACK (0x06) can continue it
		if (opCode != 0x06)
		{
            // The ACK recursion passes the stored codes, so it just writes the same values back.
            _prevFuncCode=funcCode;
            _prevOpCode=opCode;
		}
		
		// unmatched opCodes fall through to the following cases
		switch(funcCode)
		{
		// Fall-through runs from here to the break that closes case 0x0a. For example, funcCode
		// 0x01 with opCode 0x22 misses every earlier check and reaches MEMO GET_ITEM.
		case 0x00:
			if (opCode == 0x00)
			{
				DataManagerUtil.writeLog("FLOWCONTROL");
				// A flow-control request is answered with the device info, and the reply header is
				// relabelled 0x01/0x10.
				_plainHeader.setFuncCode((byte)0x01);
				_plainHeader.setOpCode((byte)0x10);
				data = _deviceManager.getDeviceInfo();
				break;
			}
			else if (opCode == 0x02)
			{
				// No payload is set, so parse sends its default body; parse never reads the result
				// code.
				data = new DataProperties();
				data.setResult(0x0A);
				DataManagerUtil.writeLog("CONN_ABORTED");
				break;
			}
			else if (opCode == 0x06)
			{
				// Re-dispatches the remembered request with isAck true. _prevOpCode is never 0x06,
				// so this goes only one level deep. Before any other request, both stored codes
				// are zero, so an ACK runs the flow-control branch. An ACK under any other
				// function code finds no 0x06 branch and returns null.
				data = getData(_prevFuncCode, _prevOpCode, true, packet);
				break;
			}
			else if (opCode == 0x13)
			{
				DataManagerUtil.writeLog("UMS_ON");
				data = _umsManager.onUms();
				break;
			}
			else if (opCode == 0x14)
			{
				DataManagerUtil.writeLog("UMS_OFF");
				data = _umsManager.offUms();
				break;
			}
		 case 0x01:
		 if(opCode == 0x10)
			 {
				DataManagerUtil.writeLog("GET_DEVICEINFO");
				// If FOTA is enabled, the carrier is 'S' and data sync is disabled, FOTA is
				// finished and data stays null, so no reply is sent. Every other combination
				// returns the device info.
				if(DataManagerUtil.isFotaEnable() && 'S' == DataManagerUtil.getDeviceCarrier()){
				    if(DataManagerUtil.isEnableDataSync()){
					data = _deviceManager.getDeviceInfo();
				    }else{
					DataManagerUtil.writeLog("FlowCtrl-DataSync is disabled.");
					DataManagerUtil.finishDMFOTA(0);
				    }
				}else{
				    data = _deviceManager.getDeviceInfo();    
				}
				break;
			 }
		     else if(opCode == 0x12)
		     		{
		     		DataManagerUtil.writeLog("CHECK_PASSWORD2");
			    	// If checkPassword returns null, a PacketSender holding the current header,
			    	// with its response flag off, is registered in DataManagerUtil. data stays
			    	// null, so parse returns null.
			    	data = _deviceManager.checkPassword();
			    	if(data == null)
			    		{
			    		DataManagerUtil.writeLog("phone is locked");
			    		PacketSender packetSender = new PacketSender();
			    		packetSender.setHeader(_plainHeader);
			    		packetSender.setResponseFlag(false);
			    		DataManagerUtil.setPacketSender(packetSender);
			    		}
			        DataManagerUtil.writeLog("phone is unlocked");
			        break;
		     		}
		// From here down to case 0x0a, the matching branches only log and break, leaving data
		// null, so those requests get no reply.
		case 0x02:
			if(opCode == 0x20)
						{
				DataManagerUtil.writeLog("PHONEBOOK GET_MEMORY_INFO");
				break;
						}
		    else if(opCode == 0x21)
			    {
				DataManagerUtil.writeLog("PHONEBOOK GET_FIELD_INFO");
				break;
			    }
		case 0x07:
			 if(opCode == 0x20)
					{
				DataManagerUtil.writeLog("SCHEDULE GET_MEMORY_INFO");
				break;
					}
		 case 0x08:
			 if(opCode == 0x20)
			    {
			    	DataManagerUtil.writeLog("HOLIDAY GET_MEMORY_INFO");
			    	break;
			    }
		  case 0x20:
			     if(opCode == 0x20)
			    	 {
			    	 DataManagerUtil.writeLog("DIARY GET_MEMORY_INFO");
			    	 break;
			    	 }
		 case 0x1f:
			  if(opCode == 0x20)
			   {
				  DataManagerUtil.writeLog("TBL GET_MEMORY_INFO");
				  break;
			   }
        case 0x10:
			if(opCode == 0x40)
			   {
				  DataManagerUtil.writeLog("MP3 GET_FUNCINFO");
				  break;
			   }
		case 0x03:
			 if(opCode == 0x21)
			    {
			    	DataManagerUtil.writeLog("PBGROUP GET_FIELD_INFO");
			    	break;
			    }
			 else if(opCode == 0x2A)
			    {
				 	DataManagerUtil.writeLog("PBGROUP GET_ITEM_RANGE");
				 	break;
			    }
		case 0x0a:
			// Case 0x0a ends with one shared break, so an unmatched opcode stops here with data
			// null instead of falling further.
			if(opCode == 0x40)
			    {
				DataManagerUtil.writeLog("MEMO GET_FUNCINFO");
				data = _memoManager.getMemoFuncInfo();
				}
			else if(opCode == 0x20)
			    {
				DataManagerUtil.writeLog("MEMO GET_MEMORY_INFO");
				data = _memoManager.getMemoInfo(isAck);
			    }
			else if(opCode == 0x21)
			    {
				DataManagerUtil.writeLog("MEMO GET_FIELD_INFO");
				data = _memoManager.getMemoField();
			    }
			else if(opCode == 0x22)
			    {
				DataManagerUtil.writeLog("MEMO GET_ITEM");
				data = _memoManager.getMemoItem(packet, isAck);
			    }
			else if(opCode == 0x2A)
                {
                DataManagerUtil.writeLog("MEMO GET_ITEM_RANGE");
                // GET_ITEM_RANGE (0x2A) and GET_ITEM_BLOCK (0x30) make the same getMemo call.
                data = _memoManager.getMemo(packet, isAck);
                }
			else if(opCode == 0x23)
			    {
				DataManagerUtil.writeLog("MEMO SET_ITEM");
				data = _memoManager.setMemoItem(packet, isAck);
			    }
			else if(opCode == 0x24)
			    {
				DataManagerUtil.writeLog("MEMO DELETE_ITEM");
				data = _memoManager.deleteMemo(packet);
				}
			else if (opCode == 0x30)
			{
				DataManagerUtil.writeLog("MEMO GET_ITEM_BLOCK");
				data = _memoManager.getMemo(packet, isAck);
			}
			else if (opCode == 0x31)
			{
				DataManagerUtil.writeLog("MEMO SET_ITEM_BLOCK");
				data = _memoManager.setMemo(packet, isAck);
			}
			break;
			
		case 0x0b:
			if(opCode == 0x20)
	              {
				DataManagerUtil.writeLog("MESSAGE GET_MEMORY_INFO");
				// The message type is read at a fixed offset from the end of the packet: 3 bytes
				// from the end here, 7 for item range and delete. parseHeader already required at
				// least 12 bytes, so both offsets stay in range.
				data = _messageManager.getMessageInfo(packet[packet.length - 3]);
				break;
	              }
			else if(opCode == 0x21)
              {
			DataManagerUtil.writeLog("MESSAGE GET_FIELD_INFO");
			data = _messageManager.getMessageField(packet[packet.length - 3]);
			break;
              }
			else if(opCode == 0x2A)
            {
            DataManagerUtil.writeLog("MESSAGE GET_ITEM_RANGE");
            if(isAck == false)
            {
            	// Only the first request reads the type from its packet; ACKs reuse the saved
            	// _prevMsgType.
            	_prevMsgType = packet[packet.length - 7];
            	data = _messageManager.getMessageFirst(packet[packet.length - 7],packet);
           }
            else
            	 data = _messageManager.getMessage(_prevMsgType,packet);
            break;
            }
			else if(opCode == 0x23)
              {
			   DataManagerUtil.writeLog("MESSAGE SET_ITEM");
			   break;
              }
			else if(opCode == 0x24)
            {
			  DataManagerUtil.writeLog("MESSAGE DELETE_ITEM");
			  data = _messageManager.deleteMessage(packet[packet.length - 7],packet);
			  break;
            }
			else if(opCode == 0x29)
            {
			DataManagerUtil.writeLog("MESSAGE SEND_SMS");
			data = _messageManager.sendMessage(packet);
			break;
            }				
		   // Unmatched message opcodes continue into these media cases. 0x0E and 0x0F share the
		   // handlers and pass funcCode through to the media manager.
		   case 0x0E:
		   case 0x0F:
		   if(opCode == 0x40)
		   {	   
			   DataManagerUtil.writeLog("GET_FUNCINFO="+funcCode);
			   data = _mediaManager.getFuncInfo(funcCode);
			   break;
		   }
           else if(opCode == 0x44)
            {		   
        	   DataManagerUtil.writeLog("GET_RESOLUTION="+funcCode);
        	   data = _mediaManager.getResolution(funcCode);
        	   break;
           }
           else if(opCode == 0x41)
            {
        	   DataManagerUtil.writeLog("GET_INTERNAL_FILELIST="+funcCode);
        	   // isAck picks the ACK variant. The last argument is false for the internal list
        	   // here and true for the external list under 0x60.
        	   data = isAck ? _mediaManager.getFileInfoAck(funcCode,packet,false) : _mediaManager.getFileInfo(funcCode,packet,false);
        	   break;
            }
           else if(opCode == 0x60)
            {
        	   DataManagerUtil.writeLog("GET_EXT_FILELIST="+funcCode);
        	   data = isAck ? _mediaManager.getFileInfoAck(funcCode,packet,true) : _mediaManager.getFileInfo(funcCode,packet,true);
        	   break;
            }
           else if(opCode == 0x45)
            {
        	   // With no break, this drops into case 0x11, which has no 0x45 branch, so data stays
        	   // null.
        	   DataManagerUtil.writeLog("GET_EXTEND_FUNCTION_INFO="+funcCode);
            }
           else if(opCode == 0x62)
            {
        	   DataManagerUtil.writeLog("WRITE_FILE="+funcCode);
        	   data = _mediaManager.writeFile(funcCode, packet);
        	   break;
            }
           else if(opCode == 0x63)
            {
        	   DataManagerUtil.writeLog("GET_FILESIZE="+funcCode);
        	   data = _mediaManager.getFileSize(funcCode, packet);
        	   break;
            }
           else if(opCode == 0x61)
            {
        	   DataManagerUtil.writeLog("READ_FILE="+funcCode);
        	   // A fresh READ_FILE passes the request packet; an ACK calls the overload that takes
        	   // no packet.
        	   if(isAck == false)
        	   {
        		   data = _mediaManager.readFile(funcCode,packet);
        	   }
        	   else
        	   {
        		   data = _mediaManager.readFile(funcCode);
        	   }
        	   break;
            }
           
           else if(opCode == 0x64)
            {
        	   DataManagerUtil.writeLog("DELETE_FILE="+funcCode);
        	   data = _mediaManager.deleteFile(funcCode, packet);
        	   break;
            }
           else if(opCode == 0x66)
            {
        	   DataManagerUtil.writeLog("NEW_DIR="+funcCode);
        	   data = _mediaManager.makeDirectory(funcCode, packet);
        	   break;
            }
           else if(opCode == 0x67)
           {
        	   DataManagerUtil.writeLog("DEL_DIR="+funcCode);
        	   data = _mediaManager.deleteDirectory(funcCode, packet);
        	   break;
           }
           else if(opCode == 0x65)
           {
        	   DataManagerUtil.writeLog("GET_DIRLIST="+funcCode);
        	   data = _mediaManager.getDirectoryList(funcCode, packet);
        	   break;
           }

           else if(opCode == 0x42)
           {
        	   DataManagerUtil.writeLog("SET_FILE_INFO="+funcCode);
        	   // Answered locally with a zero short status, without calling the media manager.
        	   short itemStatus = 0;
        	   ByteArray byteArray = new ByteArray();
        	   byteArray.add(itemStatus);
        	   data = new DataProperties();
        	   data.setResponsePacket(byteArray.get());
        	   break;
           }
           else if(opCode == 0x43)
           {
        	   DataManagerUtil.writeLog("DEL_FILE_INFO="+funcCode);
        	   data = _mediaManager.deleteFileInfo(funcCode,packet);
        	   break;
           }
           else if(opCode == 0x46)
           {
        	   DataManagerUtil.writeLog("GET_ALL_FILELIST="+funcCode);
        	   data = _mediaManager.getAllFileList(funcCode,isAck);
        	   break;
           }
           else if(opCode == 0x47)
           {
        	   DataManagerUtil.writeLog("GET_FILE_DETAIL_INFO="+funcCode);
        	   data = _mediaManager.getFileDetailInfo(funcCode,packet);
        	   break;
           }
		   
		   // Opcodes not handled under 0x0B, 0x0E or 0x0F land here as well; for example, opCode
		   // 0x69 with funcCode 0x0E reaches finishedTransfer. This case repeats a subset of the
		   // media calls and ends with one shared break.
		   case 0x11:
			      if(opCode == 0x65)
				    {				    	
				       DataManagerUtil.writeLog("FILETRANSFER GET_DIRLIST="+funcCode);
				       data = _mediaManager.getDirectoryList(funcCode, packet);
				      }
			      else if(opCode == 0x63)
			           {
				        DataManagerUtil.writeLog("FILETRANSFER GET_FILESIZE="+funcCode);
				        data = _mediaManager.getFileSize(funcCode, packet);

					   }
			      else if(opCode == 0x61)
			           {
				       DataManagerUtil.writeLog("READ_FILE="+funcCode);
                       if(isAck == false)
                       {
            		     data = _mediaManager.readFile(funcCode,packet);
                       }
            	       else
            	       {
            		     data = _mediaManager.readFile(funcCode);
            	       }
					   }
			     else if(opCode == 0x62)
			           {
				        DataManagerUtil.writeLog("WRITE_FILE="+funcCode);
        	            data = _mediaManager.writeFile(funcCode, packet);
					   }
			     else if(opCode == 0x41)
			          {
				        DataManagerUtil.writeLog("FILETRANSFER GET_INTERNAL_FILELIST="+funcCode);
        	            data = isAck ? _mediaManager.getFileInfoAck(funcCode,packet,false) : _mediaManager.getFileInfo(funcCode,packet,false);
					  }
			     else if(opCode == 0x60)
			         {
				      DataManagerUtil.writeLog("FILETRANSFER GET_EXT_FILELIST="+funcCode);
				      if(isAck == false)
				      {
                         data = _mediaManager.getFileInfo(funcCode,packet,true);
				      }
				      else
				      {
                         data = _mediaManager.getFileInfoAck(funcCode,packet,true);
				      }
        	           
					}
			     else if(opCode == 0x66)
			         {
				      DataManagerUtil.writeLog("FILETRANSFER NEW_DIR="+funcCode);
        	          data = _mediaManager.makeDirectory(funcCode, packet);
					}
			      else if(opCode == 0x67)
			         {
				      DataManagerUtil.writeLog("FILETRANSFER DEL_DIR="+funcCode);
        	          data = _mediaManager.deleteDirectory(funcCode, packet);
					}
			     else if(opCode == 0x69)
			         {
				      DataManagerUtil.writeLog("FILETRANSFER TRAN_END="+funcCode);
				      data = _mediaManager.finishedTransfer();
					}
			      
		     break;
		  case 0x24:
			  
			  // The memo-folder branches mirror the memo ones; an opcode not listed leaves data
			  // null.
			  if(opCode == 0x40)
			    {
				  DataManagerUtil.writeLog("MEMO FOLDER GET_FUNCINFO");
				  data = _memoFolderManager.getMemoFolderFuncInfo();
					

			    }
			   else if(opCode == 0x20)
			      {
					DataManagerUtil.writeLog("MEMO FOLDER GET_MEMORY_INFO");
					data = _memoFolderManager.getMemoFolderInfo(isAck);

				  }
			   else if(opCode == 0x21)
			       {
					DataManagerUtil.writeLog("MEMO FOLDER GET_FIELD_INFO");
					data = _memoFolderManager.getMemoFolderField();
				  }
			   else if(opCode == 0x22)
			      {
					DataManagerUtil.writeLog("MEMO FOLDER GET_ITEM");
					data = _memoFolderManager.getMemoFolderItem(packet, isAck);
				  }
			   else if(opCode == 0x23)
              {
				DataManagerUtil.writeLog("MEMO FOLDER SET_ITEM");
				data = _memoFolderManager.setMemoFolderItem(packet, isAck);
	          }
			   else if(opCode == 0x24)
              {
				DataManagerUtil.writeLog("MEMO FOLDER DELETE_ITEM");
				data = _memoFolderManager.deleteMemoFolder(packet);
             }
			   else if(opCode == 0x30)
                {
                DataManagerUtil.writeLog("MEMO FOLDER GET_ITEM_BLOCK");
                data = _memoFolderManager.getMemoFolder(packet, isAck);
                }
			   else if(opCode == 0x31)
                {
                DataManagerUtil.writeLog("MEMO FOLDER SET_ITEM_BLOCK");
                data = _memoFolderManager.setMemoFolder(packet, isAck);
                }
		 break;
		  }
		
		return data;
	}
}
