/*
 * String tags naming the app's fragments, each equal to its constant's name.
 */
package com.velnedor.socrates.interfaceDef;

public interface FragmentTraceInterface {

	String MENU_FRAGMENT = "MENU_FRAGMENT";
	String DC_FRAGMENT = "DC_FRAGMENT";
	String SETTING_FRAGMENT = "SETTING_FRAGMENT";
	
	String LIVE_VIDEO_FRAGMENT = "LIVE_VIDEO_FRAGMENT";
	String MOVIE_FRAGMENT = "MOVIE_FRAGMENT";

}
