package net.cytenix.minjus.utils;

import android.content.Context;
import android.content.Intent;

import net.cytenix.minjus.ui.activities.MainNavActivity;
import net.cytenix.minjus.ui.activities.SplitNavActivity;

import rijksoverheid.minvenj.R;

public class NavigationUtils implements Constants {
	
	/**
	 * To open any of the main sections the correct Fragment gets called vial the MainNav or SplitNav Activty 
	 * 
	 * @param ctx Context that is calling gotoSecion
	 * @param nav One of Navigation.NEWS, Navigation.TOPICS, Navigation.CONTACTS, Navigation.INFO
	 */
	public static void gotoSection(Context ctx,int nav) {
		Intent intent = new Intent(ctx,MainNavActivity.class);
		
		// The resource value depends on the device configuration and decides which activity hosts
		// the section.
		boolean split = ctx.getResources().getBoolean(R.bool.splitscreen);
		if(split){
			intent = new Intent(ctx,SplitNavActivity.class);
		}
		
		// setFlags replaces all flags and adds no NEW_TASK flag, so ctx should be an Activity.
		// CLEAR_TOP finishes activities above an existing instance so it receives the new
		// selection.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(INTENT_ID_NAVIGATION_SELECTION, nav);	
		ctx.startActivity(intent);		
	}
	



}
