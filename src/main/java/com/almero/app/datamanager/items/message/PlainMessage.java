/*
 * Holds one SMS record as a reply entry. loadData copies index, date parts, address, recipients
 * and sender from a DatamanagerMsg, sets priority and flag bytes to zero, then calls
 * generateResponse, which serializes the fields into the byte array getData returns. getData
 * yields null until loadData has run.
 */
package com.almero.app.datamanager.items.message;

import android.provider.sms.DatamanagerMsg;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.nio.charset.Charset;

class PlainMessage extends Item {
	short _index;
	short _year;
	byte _month;
	byte _day;
	byte _hour;
	byte _minute;
	byte _second;
	
	short _addr;
	byte _priority;
	byte _usePriority;
	byte _attribute;
	
	byte _order;
	byte _seperator;			// 동보구분 코드
	byte _dongbo_count;	// 동보 번호 갯수
	
	private class Numbers {
		String _number;
	}
	
	Numbers[]  numbers = null;
	
	String   _sendNumber;
	short   _msgLength;
	String  _msgText;
	
	ByteArray _responseArray;
	byte[]     _responsePacket;

	public void loadData(byte msgType, DatamanagerMsg sms) {
	    // status
		_status = 0;

	
	    // sms info
		_index  = (short)sms.index;

	    // time info
		_year   = Short.parseShort(sms.date[0].trim());
		_month  = (byte)Integer.parseInt(sms.date[1].trim());
		_day    = (byte)Integer.parseInt(sms.date[2].trim());
		_hour   = (byte)Integer.parseInt(sms.date[3].trim());
		_minute = (byte)Integer.parseInt(sms.date[4].trim());
		_second = (byte)Integer.parseInt(sms.date[5].trim());

		String  nAddr = sms.nAddr;
		DataManagerUtil.writeLog("sms.nAddr=" + nAddr);
		// A null address leaves _addr at its previous value, zero on a fresh instance.
		if(nAddr != null) { 
			_addr   = (short)Integer.parseInt(nAddr);
		}
		_priority    = 0;
		_usePriority = 0;
		_attribute   = 0;
		_order       = 0;
		_seperator   = 0;
		
		_dongbo_count = (byte)sms.donbo_count;
		
		numbers = new Numbers[_dongbo_count];
		
		for(int i=0; i<_dongbo_count; i++) {
			numbers[i] = new Numbers();
			
			// Missing recipient slots become empty strings, so generateResponse has a string to
			// write for each of the counted recipients.
			if(sms.recv_num == null || sms.recv_num[i] == null) {
				DataManagerUtil.writeLog("recv_num is null");
				numbers[i]._number = "";
			} else {
				numbers[i]._number = sms.recv_num[i];
			}
			DataManagerUtil.writeLog("numbers[i]._number=" + numbers[i]._number);
		}
		
		if(sms.send_number != null) {
			_sendNumber = sms.send_number;
		} else {
			// Without a stored sender, type 2 falls back to this phone's own number, while type 1
			// and any other type get an empty string.
			DataManagerUtil.writeLog("_sendNumber is null");

			// 1: inbox, 2: outbox
			if(msgType == 1)
				_sendNumber = "";
			else if(msgType == 2)
				_sendNumber = DataManagerUtil.getMyPhoneNumber();
			else {
				DataManagerUtil.writeLog("out of msg type=" + msgType);
				_sendNumber = "";
			}
		}

		DataManagerUtil.writeLog("_sendNumber" + _sendNumber);
		_msgText   = sms.msg_text;

		generateResponse();
	}

	private void generateResponse() {
		_responseArray = new ByteArray();

		// The add order here is the wire layout: status, index, year and five date bytes, address,
		// five flag bytes, recipient count, then 48-byte recipients, 48-byte sender and the
		// length-prefixed text.
		_responseArray.add(_status);
		_responseArray.add(_index);  // 2
		_responseArray.add(_year); //2
		_responseArray.add(_month); // 1
		_responseArray.add(_day); // 1
		_responseArray.add(_hour);  // 1
	    _responseArray.add(_minute);  // 1
		_responseArray.add(_second); // 1
		_responseArray.add(_addr);// 2
		_responseArray.add(_priority); // 1
		_responseArray.add(_usePriority); // 1
		_responseArray.add(_attribute); // 1
		_responseArray.add(_order); // 1
		_responseArray.add(_seperator); // 1
		_responseArray.add(_dongbo_count); // 1
		
		for ( int i=0; i< _dongbo_count; i++){
			_responseArray.add(numbers[i]._number, 48);
		}
		
		_responseArray.add(_sendNumber, 48);
		
		
		// This is the EUC-KR byte length that the text is written in, not a char count: a
		// 3-character ASCII text gives 3, and multi-byte characters give more.
		_msgLength = (short)_msgText.getBytes(Charset.forName("EUC-KR")).length;
		_responseArray.add(_msgLength);
		_responseArray.add(_msgText, _msgLength);

		_responsePacket = _responseArray.get();
	}

	byte[] getData() {
		return _responsePacket;
	}

}
