package com.ixlanor.base;

import android.content.Context;
import android.telephony.TelephonyManager;

class SIMCardInfo {
	private TelephonyManager telephonyManager;

	SIMCardInfo(Context context){
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Names the SIM's operator from its MCC+MNC. Codes other than the three Chinese operators'
	 * give the SIM's own operator name; no SIM gives "".
	 */
	String getProvidersName(){
		String strCode = telephonyManager.getSimOperator();
		if(strCode == null || strCode.length() == 0){
			return "";
		}
		// Exact matches only: a six-digit code such as "310260" falls back to getSimOperatorName,
		// which may itself be empty.
		if(strCode.equals("46000") || strCode.equals("46002") || strCode.equals("46007")){
			return "中国移动";
		}else if(strCode.equals("46001")){
			return "中国联通";
		}else if(strCode.equals("46003")){
			return "中国电信";
		}
		return telephonyManager.getSimOperatorName();
	}
}
