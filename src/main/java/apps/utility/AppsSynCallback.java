/*
 * Runs a background computation on a new thread and hands its result to a foreground callback
 * through a Handler bound to the calling thread's Looper, so call must be made on a thread that
 * has one, normally the main thread.
 */
package apps.utility;

import android.os.Handler;
import android.os.Message;

/**
 * 模拟同步处理数据
 *
 */
public class AppsSynCallback {
	
	/*
	 * 后台处理回调
	 */
	public interface BackgroundCallback {
		public Object callback();
	}
	
	/*
	 * 前台界面处理回调
	 */
	public interface ForegroundCallback {
		public void callback(Object result);
	}

	/**
	 * 后台处理回调，然后在前台显示回调
	 * @param bgCallback
	 * @param forCallback
	 */
	public static void call(final BackgroundCallback bgCallback, final ForegroundCallback forCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(forCallback != null) {
					forCallback.callback(msg.obj);
				}
			}
			
		};
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// An exception leaves message.obj null, so the foreground callback still runs,
					// with null.
					message.obj = bgCallback.callback();
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				// 发送到主线程
				handler.sendMessage(message);
			}
		}.start();
		
	}

}
