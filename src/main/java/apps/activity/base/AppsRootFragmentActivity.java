package apps.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apps.utility.AppsExit;
import apps.utility.AppsLog;
import apps.utility.AppsUIFactory;

import com.qualador.shell.qualador.R;

/**
 * Base FragmentActivity: the optional press-back-twice exit of AppsMainRootActivity, the
 * onActivityPause/onActivityResume hooks and the navigation bar helpers, on top of
 * FragmentActivity.
 */
public class AppsRootFragmentActivity extends FragmentActivity {

	private boolean tipWhenExit = false;

	AppsExit exit = new AppsExit();

	/**
	 * Overload for subclasses that want the press-back-again-to-exit prompt.
	 */
	public void onCreate(Bundle savedInstanceState, boolean tipWhenExit) {
		super.onCreate(savedInstanceState);

		this.tipWhenExit = tipWhenExit;
	}

	public void onActivityResume() {}

	public void onActivityPause() {}

	public void setNavigationBarTitle(String title) {
		TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
		titleTextView.setText(title);
	}

	/**
	 * Passing true hides the back button (GONE), and false shows it.
	 */
	public void initBackListener(boolean isBackHidden) {
		View backButton = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_backButton_layout, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		backButton.setVisibility(isBackHidden ? View.GONE : View.VISIBLE);
	}

	public void doUpdate() {}

	/**
	 * Finishes this activity and ends the process.
	 */
	public void exit() {
		finish();
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {}
		try {
			System.exit(0);
		} catch (Exception e) {}
	}

	/**
	 * The first press shows a toast and arms AppsExit. A press while exit.isExit() is true exits.
	 */
	protected void pressAgainExit() {
		if (exit.isExit()) {
			exit();
		} else {
			Toast.makeText(getApplicationContext(), "再按一次退出" + this.getResources()
				    .getString(angel.devil.R.string.app_name), 1000).show();
			exit.doExitInOneSecond();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			AppsLog.e("----onBackPressed----", this.tipWhenExit + " |");
			if (this.tipWhenExit) {
				pressAgainExit();
			} else {
				super.onBackPressed();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AppsLog.e("----onBackPressed printStackTrace----", this.tipWhenExit + " |");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it always goes through onBackPressed and its exit-prompt
		// logic.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
