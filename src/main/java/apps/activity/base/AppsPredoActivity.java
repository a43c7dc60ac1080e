/*
 * Activity that sends an active action through AppsPushBand each time it is created.
 */
package apps.activity.base;

import android.os.Bundle;

import apps.utility.AppsPushBand;

public class AppsPredoActivity extends AppsRootActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.sendActiveAction();
	}

	public void sendActiveAction() {
		AppsPushBand.getInstance(this).sendActiveAction();
	}
}
