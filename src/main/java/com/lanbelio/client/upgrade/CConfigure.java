/*
 * Stores one long download id under key downloadId in the upgrade preferences; readDownloadId
 * passes -1 as the default when none is stored.
 */
package com.lanbelio.client.upgrade;

import android.content.Context;

public class CConfigure {

	public static long readDownloadId(Context context){
		return PreferenceHelper.readLong(context,"upgrade","downloadId",-1);
	}
	public static void saveUpgradeInfo(Context context,long downloadId){
		PreferenceHelper.writeLong(context,"upgrade","downloadId", downloadId);
	}

}
