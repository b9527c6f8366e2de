package com.brivelor.cloud.analytics.callback;

import com.brivelor.cloud.analytics.KiiEvent;

/**
 * A callback to get the result of saving a event or fail to save. Any exception
 * will be passed as an object to this callback
 *
 */
public abstract class KiiEventCallback {

	/**
	 * Both hooks do nothing by default, so subclasses override only the one they need.
	 */
	public void onUploadCompleted(KiiEvent target, Exception e){
	}
	
	public void onPushCompleted(KiiEvent target, Exception e){
	}

}
