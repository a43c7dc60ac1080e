package com.qualador.shell.qualador;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and puts their indicators on the host
 * itself; these empty shadows (robolectric.properties) let the real TabHost and TabSpec run, as on
 * a device, so FragmentTabHost lays its tabs out in its TabWidget.
 */
@Implements(TabHost.class)
public class AppsTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
