/*
 * Builds the device-info response packet. getData resets the function table and the reserved
 * block, fills the basic fields from device queries and resources, and lets a subclass load its
 * extras. It then writes everything in a fixed order (basic fields, all function slots, subclass
 * extras, reserved bytes) into a DataProperties that this instance reuses. Subclasses plug in
 * through initReserved, loadExData and addExData.
 */
package com.almero.app.datamanager.items.deviceinfo;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.pi2.R;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.MemoryStatus;

public class PlainDeviceInfo extends DeviceInfo {
	private short _itemCount;		///< number of item in dataset
	private byte _protocolMajorVer;
	private byte _protocolMinorVer;
	/**
	 * Each text field is a fixed 21-byte slot filled from index 0. Bytes that are not written keep
	 * their earlier value, which is zero for a new instance, and longer strings make
	 * System.arraycopy throw.
	 */
	private byte [] _swVer = new byte[21];
	private byte [] _dspVer = new byte[21];
	private byte [] _modelName = new byte[21];
	protected byte [] _groupName = new byte[21];
	private byte [] _phoneNumber = new byte[21];
	private short _maxPacketSize;			///< packet single size at transfer operation
	private byte _funcCount;				///< number of SUPPORTED_FUNCTION item
	/**
	 * There is one slot per FunctionType constant (33), and _funcCount tells how many slots at the
	 * front are in use.
	 */
	private Function supportedFuncs[] = new Function[33];		///< list of supported function
	private int _platformVer;
	private int _buildNumber;
	private int _protocolVer;
	private long _freeSpace;
	private long _totalSpace;
	private byte _isLock;
	protected byte [] _reserved;
	private DataProperties _dataProperties = new DataProperties();

	/**
	 * Fresh entries on each getData call make unset slots serialize as type 0, version 0.
	 */
	private void init() {
		for (int i = 0; i < supportedFuncs.length; i++) {
			supportedFuncs[i] = new Function();
		}
	}
	
	protected void initReserved() {
		_reserved = new byte[31];
	}
	
	private void addBasicData(ByteArray array){
		array.add(_itemCount);
		array.add(_status);
		array.add(_protocolMajorVer);
		array.add(_protocolMinorVer);
		array.add(_swVer);
		array.add(_dspVer);
		array.add(_modelName);
		array.add(_groupName);
		array.add(_phoneNumber);
		array.add(_maxPacketSize);
		array.add(_funcCount);
		// All 33 slots are written, not just _funcCount of them, so the packet layout does not
		// depend on how many functions are supported.
		for (int i = 0; i < supportedFuncs.length; i++) {
			array.add(supportedFuncs[i]._funcType);
			array.add(supportedFuncs[i]._funcVersion);
		}
		
		array.add(_platformVer);
		array.add(_buildNumber);
		array.add(_protocolVer);
		array.add(_freeSpace);
		array.add(_totalSpace);
		array.add(_isLock);
	}
	
	protected void loadExData(){
		DataManagerUtil.writeLog("PlainDeviceInfo addExData()");
	}
	
	protected void addExData(ByteArray array) {
		DataManagerUtil.writeLog("PlainDeviceInfo addExData()");
	}

	@Override
	DataProperties getData() {
		// Order matters: the slots and the reserved array must exist before loading, and
		// loadExData runs after loadBasicData so subclasses can overwrite basic fields.
		init();
		initReserved();
		loadBasicData();
		loadExData();
		ByteArray array = new ByteArray();
		addBasicData(array);
		addExData(array);
		array.add(_reserved);
		// The title takes the whole 21-byte slot, trailing zero bytes included.
		_dataProperties.setTitle(new String(_phoneNumber));
		byte []responsePacket = array.get();
		_dataProperties.setSize(responsePacket.length);
		_dataProperties.setTransportSize(0);
		_dataProperties.setResponsePacket(responsePacket);
		return _dataProperties;
	}
	
	protected void loadBasicData(){
		_status = 0;
		_protocolMajorVer = 4;
		_protocolMinorVer = 0;
		String swVer = DataManagerUtil.getModelVersion();	// 핸드폰의 SW Ver 값을 가져온다
		DataManagerUtil.writeLog("S/W version is " + swVer);
		System.arraycopy(swVer.getBytes(), 0, _swVer, 0, swVer.getBytes().length);
		byte [] tmpVer = {'0'};
		System.arraycopy(tmpVer, 0, _dspVer, 0, tmpVer.length);
		String modelName = DataManagerUtil.getModelName();
		DataManagerUtil.writeLog("Model Name = " + modelName);
		DataManagerUtil.writeLog("Sim Operator = " + DataManagerUtil.getSimOperator());
		System.arraycopy(modelName.getBytes(), 0, _modelName, 0, modelName.getBytes().length);
		String groupName = "NDM_AN_101";
		System.arraycopy(groupName.getBytes(), 0, _groupName, 0, groupName.getBytes().length);
		String phoneNumber = DataManagerUtil.getMyPhoneNumber();
		System.arraycopy(phoneNumber.getBytes(), 0, _phoneNumber, 0, phoneNumber.getBytes().length);
		
		_maxPacketSize = PlainItemConstant.RESPONSE_PACKET_SIZE;
		DataManagerUtil.writeLog("_maxPacketSize="+_maxPacketSize);
		
		//SUPPORTED FUNCTION SETTING BEGIN
		_funcCount = 0;
		// Each call fills the next slot and advances _funcCount, which was just reset so that
		// repeated loads start at slot 0.
		setFunction(FunctionType.FLOWCONTROL.ordinal(), 1);
		setFunction(FunctionType.PHONEBASIC.ordinal(), 1);
		int memoVersion = DataManagerUtil.string2Int(DataManagerUtil.getMemoVersion());
		// When memo is disabled, the version is forced to 5 whatever getMemoVersion returned.
		if (false == DataManagerUtil.isEnableMemo())
			memoVersion = 0x05;
		setFunction(FunctionType.MEMO.ordinal(), memoVersion);

		// 발신번호 편집 가능 여부에 따라 메시지 버전을 설정한다
		if (DataManagerUtil.isSMSSenderEditable()) {
			setFunction(FunctionType.MESSAGE.ordinal(), 0x05);
		} else {
			setFunction(FunctionType.MESSAGE.ordinal(), 0x06);
		}
		
		// Integer.parseInt throws NumberFormatException on a non-numeric resource, and the byte
		// cast in setFunction keeps only the low eight bits.
		int photoFuncVer = Integer.parseInt(DataManagerUtil.getXMLStringValue(R.string.PHOTO_FUNC_VER));
		setFunction(FunctionType.PHOTO.ordinal(), photoFuncVer);
		//SUPPORTED FUNCTION SETTING END
		
		_platformVer = 1234;
		_buildNumber = 234;
		_protocolVer = 400;
		_freeSpace = MemoryStatus.getAvailableInternalMemorySize();	
		_totalSpace = MemoryStatus.getTotalInternalMemorySize();
		if(DataManagerUtil.isPatternLock())
			_isLock = 1;
	}
		
	/**
	 * More than 33 calls would run past the array and throw ArrayIndexOutOfBoundsException.
	 */
	private void setFunction(int ordinal, int version) {
		supportedFuncs[_funcCount]._funcType = (byte) ordinal;
		supportedFuncs[_funcCount]._funcVersion = (byte) version;
		_funcCount++;
	}

	/**
	 * Only the ordinal is sent, so the order of constants is part of the wire format: MEMO is 10,
	 * MESSAGE 11, PHOTO 14.
	 */
	private enum FunctionType {
		FLOWCONTROL,
		PHONEBASIC,
		PHONEBOOK,
		PBGROUP,
		USIM_PHONEBOOK,
		USIM_PBGROUP,
		SPEEDDIAL,
		SCHEDULE,
		HOLIDAY,
		TODO,
		MEMO,
		MESSAGE,
		MELODY,
		IMAGE,
		PHOTO,
		MOVIE,
		MP3,
		FILETRANSFER,
		UPGRADE,
		ALARM,
		CSD,
		FLASH,
		SKY_MAINMENU,
		BLOG,
		BLOG2,
		DIAL,
		SUBWAY_MAP_DXF,
		TEXT,
		SUBWAY_MAP_SWF,
		SKYICON,
		ICONMSG,
		TBL,
		DIARY,
	}

	private class Function {
		byte _funcType;
		byte _funcVersion;
	}
}
