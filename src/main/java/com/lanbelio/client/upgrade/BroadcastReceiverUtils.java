/*
 * Sends broadcasts carrying only an action, with optional extras, and receives them through one
 * listener. Each instance registers itself for the given actions when it is built, then maps every
 * received action it knows to a ReceiverType and hands that with the intent's extras to the
 * listener. Call unregisterReceiver at most once, since it clears the stored context.
 */
package com.lanbelio.client.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BroadcastReceiverUtils extends BroadcastReceiver {

	
	public static String ACTION_MEMORY_LOW="com.talvirio.whiteboard.ACTION_MEMORY_LOW";
	
	public static String ACTION_VIDEO_TIPS="com.talvirio.whiteboard.ACTION_VIDEO_TIPS";
	public static String ACTION_CHOICE_CONTORY="com.talvirio.whiteboard.ACTION_CHOICE_CONTORY";

	

	/**
	 * 发送通知广播消息
	 */
	public static void sendBroadcast(Context context,String ACTION){
		if(context!=null){
		// The intent names only an action, so any receiver registered for that action gets it.
		Intent broadCastIntent = new Intent(ACTION);
		context.sendBroadcast(broadCastIntent);
		}
	}

	/**
	 * 发送通知广播消息
	 */
	public static void sendBroadcast(Context context,String ACTION,Bundle bundle){
		if(context!=null){
		Intent broadCastIntent = new Intent(ACTION);
		broadCastIntent.putExtras(bundle);
		context.sendBroadcast(broadCastIntent);
		}
	}

	private BroadcastListener listener;
	private Context mContext;

	/**
	 * 构造函数(接受广播消息)
	 */
	public BroadcastReceiverUtils(Context context,BroadcastListener listener,String... actions) {
		this.listener=listener;
		mContext=context;
		IntentFilter filter = new IntentFilter();
		// An empty actions list leaves the filter without actions, so nothing is delivered to this
		// receiver.
		for (String action : actions) {
			filter.addAction(action);
		}
		context.registerReceiver(this, filter);
	}
	/**
	 * 取消注册
	 */
	public void unregisterReceiver(){
		// Clearing the context after unregistering means a second call has no context to use.
		mContext.unregisterReceiver(this);
		mContext=null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(null!=listener){
			if(intent.getAction().equals(ACTION_MEMORY_LOW)){
				// Memory-low carries no payload; the other three types pass the extras, which may
				// be null.
				listener.onFinishReceiver(ReceiverType.MEMORY_LOW, null);
			}else if(intent.getAction().equals(ACTION_VIDEO_TIPS)){
				listener.onFinishReceiver(ReceiverType.VIDEO_TIPS, intent.getExtras());
			}else if(intent.getAction().equals(ACTION_CHOICE_CONTORY)){
				listener.onFinishReceiver(ReceiverType.CHOICE_CONTORY, intent.getExtras());
			}else if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				// A DownloadManager completion broadcast carries the finished download's id in its
				// extras.
				listener.onFinishReceiver(ReceiverType.DOWNLOAD_COMPLETE, intent.getExtras());
			}
		}
	}

	public interface BroadcastListener{
		public void onFinishReceiver(ReceiverType type,Object object);
	}
	public enum ReceiverType{
		MEMORY_LOW,VIDEO_TIPS,CHOICE_CONTORY,DOWNLOAD_COMPLETE
	}
}
