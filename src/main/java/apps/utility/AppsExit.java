package apps.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * 再按一次退出: doExitInOneSecond arms it, and isExit stays true for one second.
 */
public class AppsExit {
	
	private boolean isExit = false;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	public void doExitInOneSecond() {
		isExit = true;
		handler.removeCallbacks(task);
		handler.postDelayed(task, 1000);
	}

	public boolean isExit() {
		return isExit;
	}
}
