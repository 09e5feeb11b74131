/*
 * Sends an SMS described by a BEGIN:sms block through add, which parses it with SmsData and starts
 * the SMS service with an intent; the other DataManager methods do nothing.
 */
package com.almero.app.datamanager.obex.data;

import android.content.Context;
import android.content.Intent;

import com.almero.app.datamanager.util.DataManagerUtil;

public class SmsManager implements DataManager {

	private Context mContext;
	private boolean mIsSMSSenderEditable;

	public SmsManager(Context context){
		super();
		this.mContext = context;
		// Editability is read once here, so a later change is not seen by this instance.
		mIsSMSSenderEditable = DataManagerUtil.isSMSSenderEditable();
	}

	public String getAllList() {
		return "";
	}


	public String get(String name) {
		return "";
	}

	/**
	 * Returns 1 when the service was started, 0 when SendSms caught a failure, and ERR only when
	 * building SmsData or reading its fields threw.
	 */
	public String add(String data, String name) {
		try {
			SmsData smsData = new SmsData(data);
			if (SendSms(smsData.getSendNumber(), smsData.getRecvNumbers(),
					smsData.getMessage())) {
				return "1";
			} else {
				return "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "ERR";
	}

	public boolean delete(String index) {
		return true;
	}

	/*
	 * SMS 전송 서비스를 시작하여 SMS를 전송한다.
	 * 보내는 번호는 편집 가능한 경우에만 전달한다.
	 */
	public boolean SendSms(String sendNumber, String[] recvNumbers, String message) {
		boolean result = true;

		try {
			final Intent intent = DataManagerUtil.getSmsIntent();

			if (mIsSMSSenderEditable) {
				intent.putExtra("from", sendNumber);
			}

			intent.putExtra("dests", recvNumbers);
			intent.putExtra("body", message);

			mContext.startService(intent);

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
