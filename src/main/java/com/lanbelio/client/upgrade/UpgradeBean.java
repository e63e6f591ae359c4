/*
 * Models an upgrade response: a Result whose upgrade field holds the update type, download URL,
 * versions and update notes.
 */
package com.lanbelio.client.upgrade;

import com.lanbelio.client.api.result.Result;

import java.io.Serializable;

public class UpgradeBean extends Result implements Serializable {
	public class UpgradeInnerBean extends Result implements Serializable {

		/**
		 * UpgradeView shows a cancel button only when this is 1.
		 */
		public int updatetype;
		public String downloadURL;
		public String lastversion;
		public String updateInfo;
		public String buildversion;

	}

	
	public UpgradeInnerBean upgrade;
}
