/*
 * Turns USB mass storage on or off through the system mount service. Each call first rebuilds a
 * PacketSender with the plain protocol header and hands it to DataManagerUtil, then sets the
 * shared UMS flag before the remote call, so the flag changes even if that call fails. Both
 * methods return null.
 */
package com.almero.app.datamanager.items.ums;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.IMountService;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.protocol.ProtocolManager;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.PacketSender;

public class PlainUmsController extends UmsController {
	private String[] _mountDirDef;
	private PacketSender _sender;
	@Override
	DataProperties onUms()
	{
		// Creates the dump files, where possible, before the mount service is asked to enable mass
		// storage.
		_mountDirDef = UmsFileUtil.createFileNames();
		makePacketSender();
		IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
		try {
			DataManagerUtil.setUmsFlag(true);
			mountService.setUsbMassStorageEnabled(true); 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	
		return null;
	}

	@Override
	DataProperties offUms() {
		makePacketSender();
		IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
		try {
			DataManagerUtil.setUmsFlag(false);
			mountService.setUsbMassStorageEnabled(false); 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void makePacketSender() {
		_sender = new PacketSender();
		_sender.setResponseFlag(false);
		ProtocolManager pm = ProtocolManager.getInstance(ProtocolManager.ProtocolType.PLAIN);
		_sender.setHeader(pm.getPlainHeader());
		DataManagerUtil.setFileTransferStatus(_sender);
	}
}
