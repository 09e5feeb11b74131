/*
 * Concrete dialog activity asking the user to confirm a disconnect. The back key and the negative
 * button just close the dialog and activity. The positive button, when a Communicator exists,
 * sends an abort, schedules the inherited timer to close it 750 ms later, then closes; otherwise
 * it only closes. The dialog is kept in mDialog so close can cancel it.
 */
package com.almero.app.datamanager.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.pi2.R;
import com.almero.app.datamanager.util.DataManagerUtil;

public class DlgActivityNotification extends DlgActivity
{
	
	protected void showAlertDialog()
	{
		// Every style value, including unknown ones, shows the default dialog.
		int nDialogStyle = DataManagerUtil.getDialogStyle();
		switch(nDialogStyle) {
		case 0:
			showAlertDialogDefault();
			break;
		case 1:
			showAlertDialogDefault();
			break;
		default:
			showAlertDialogDefault();
			break;
		}
	}
	
	protected void showAlertDialogDefault()
	{
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    
		builder.setTitle(R.string.dialog_title_disconnect)
		       .setMessage(R.string.dialog_message_disconnect)
		       .setCancelable(false)
		       .setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The dialog is not cancelable, so back does not dismiss it by itself;
						// close does the dismissal here.
						if(KeyEvent.KEYCODE_BACK == keyCode) {
							DataManagerUtil.writeLog("BackKey is Pressed");
							close();
						}
						// Returning false leaves the key event unconsumed.
						return false;
				}
		})
		       .setNegativeButton(R.string.dialog_bt_negative, new DialogInterface.OnClickListener()
		   	   {
		   		 public void onClick(DialogInterface dialog, int whichButton) 
		   		 {
		   			close();
		   		 }
		   	   })
		   	    .setPositiveButton(R.string.dialog_bt_positive, new DialogInterface.OnClickListener()
		   	   { 
		   		 public void onClick(DialogInterface dialog, int whichButton) 
		   		 {
		   			 DataManagerUtil.writeLog("called testAlertDialog click yes");
		   			 Communicator communicator = Communicator.getCommunicator();

				   	if(communicator == null) { 
				   		DataManagerUtil.writeLog("testAlertDialog communicator null");
				   		close();
				   	}else {
				   		// Only the abort is sent now; the timer later aborts again and closes the
				   		// Communicator internally.
				   		Communicator.getCommunicator().sendAbort();
						timerTask.startTimer(mDlgActivity);
						close();
				   	}
		   		 }
		   	   });
		   
		mDialog = builder.create();
		mDialog.show();
		
		// Set after show; uninit clears it when the dialog closes.
		DataManagerUtil.setShowDialogFlag(true);
	}
}
