/*
 * ShowCoutionDlg puts the title, message and button text into one CoutionDlgMsg and posts it to
 * AndroidApi.handlerMsg as SHOW_COUTION_DLG_MSG, for that handler to act on.
 */
package com.ixlanor.base;

import android.os.Message;

class CoutionDlgMsg {
	public String strTitle;
	public String strMsg;
	public String strBtnConfirm;

	static void ShowCoutionDlg(String title, String message, String confirm){
		CoutionDlgMsg dlgMsg = new CoutionDlgMsg();
		dlgMsg.strTitle = title;
		dlgMsg.strMsg = message;
		dlgMsg.strBtnConfirm = confirm;

		// show the alert
		Message msg = new Message();
		msg.what = AndroidApi.SHOW_COUTION_DLG_MSG;
		msg.obj = dlgMsg;
		AndroidApi.handlerMsg.sendMessage(msg);
	}
}
