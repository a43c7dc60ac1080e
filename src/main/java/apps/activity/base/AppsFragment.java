/*
 * Fragment base type with a reload hook that subclasses can override.
 */
package apps.activity.base;

import android.support.v4.app.Fragment;

public class AppsFragment extends Fragment{

	public void reload(boolean refreshNow) {}
}
