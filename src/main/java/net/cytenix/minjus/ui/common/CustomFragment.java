/*
 * Base class for the app's fragments. It logs each lifecycle callback and builds an analytics
 * screen name as a breadcrumb when the activity is created. It also forwards toolbar, bottom bar,
 * loading, dialog and navigation requests to the hosting activity. The breadcrumb lives in
 * GA_VIEWNAME, which comes from Constants and is therefore shared by every fragment.
 * CUSTOM_VIEW_NAME and DONT_SEND_ANALYTICS are static flags that callers set before a fragment
 * reaches onActivityCreated. The helpers check the activity's type or nullness first, so they do
 * nothing when the fragment is detached or hosted by an activity of another type.
 */
package net.cytenix.minjus.ui.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.activities.MainNavActivity;
import net.cytenix.minjus.ui.fragments.contacts.ContactsFragment;
import net.cytenix.minjus.ui.fragments.info.InfoCorpInfoFragment;
import net.cytenix.minjus.ui.fragments.info.InfoFragment;
import net.cytenix.minjus.ui.fragments.info.InfoVacanciesFragment;
import net.cytenix.minjus.ui.fragments.news.CampaignsFragment;
import net.cytenix.minjus.ui.fragments.news.NewsFragment;
import net.cytenix.minjus.ui.fragments.news.NewsMainFragment;
import net.cytenix.minjus.ui.fragments.news.SocialMediaAboutMinVenjFragment;
import net.cytenix.minjus.ui.fragments.topics.TopicsFragment;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Constants;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public abstract class CustomFragment extends Fragment implements Constants {

	/**
	 * Appended as the last breadcrumb entry for fragments outside the two known groups;
	 * onActivityCreated reads it but never resets it, so a value left set carries over to later
	 * fragments.
	 */
	public static String CUSTOM_VIEW_NAME = ""; // only used for sendScreenVisitToGA in Fragments
	/**
	 * When true, the next onActivityCreated still updates the breadcrumb but skips sending it; the
	 * flag is cleared right after, so it suppresses one screen only.
	 */
	public static boolean DONT_SEND_ANALYTICS = false;
	
	/**
	 * Notified from onDestroyView, before the superclass tears the view down.
	 */
	private OnFragmentPopedListener fragmentPopedListener;
	
    public CustomFragment() {
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CLog.v(this.getClass().getSimpleName()+".onAttach()");
	}
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.v(this.getClass().getSimpleName()+".onCreate()");
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        CLog.v(this.getClass().getSimpleName()+".onActivityCreated()");
        // The string resource looked up below must be named exactly like the concrete class's
        // simple name.
        String resource = this.getClass().getSimpleName();
        int id = -1;
   
        CLog.d("custom view name: " + CustomFragment.CUSTOM_VIEW_NAME);
        try{
        // Top-level sections restart the breadcrumb, so afterwards it holds only this section's
        // name.
        if (resource.equals(NewsMainFragment.class.getSimpleName()) || resource.equals(TopicsFragment.class.getSimpleName()) || resource.equals(ContactsFragment.class.getSimpleName()) || resource.equals(InfoFragment.class.getSimpleName())){
        	GA_VIEWNAME.clear();
	        // getIdentifier returns 0 when no such resource exists; getString(0) then throws, and
	        // the catch below skips sending for this screen.
	        id = getResources().getIdentifier(resource, "string", getActivity().getPackageName());
	        GA_VIEWNAME.add(getString(id));
	        
        }else if (resource.equals(SocialMediaAboutMinVenjFragment.class.getSimpleName()) || resource.equals(NewsFragment.class.getSimpleName()) || resource.equals(CampaignsFragment.class.getSimpleName()) || resource.equals(InfoCorpInfoFragment.class.getSimpleName()) || resource.equals(InfoVacanciesFragment.class.getSimpleName())){
        	id = getResources().getIdentifier(resource, "string", getActivity().getPackageName());
        	// The sub-screen name is added only directly after a single top-level entry, so
        	// revisiting a sub-screen keeps the list at two entries instead of growing it.
        	if (GA_VIEWNAME.size() == 1){
        	GA_VIEWNAME.add(getString(id));
        	}
        }else{
        	// Any other fragment appends the custom name, but only once a top-level section has
        	// started the list; each such fragment adds one more entry.
        	if(CUSTOM_VIEW_NAME != null && GA_VIEWNAME.size() >= 1){
        	GA_VIEWNAME.add(CUSTOM_VIEW_NAME);
        	}
        }
        
        if(!CustomFragment.DONT_SEND_ANALYTICS){
        // Joins the entries with " - ": a list of A, B, C gives "A - B - C", with no separator
        // after the last entry.
        String GA_SCREENNAME_COMBINED = "";
        for (int i = 0; i<GA_VIEWNAME.size(); i++){
        	String screenName = GA_VIEWNAME.get(i);
        	GA_SCREENNAME_COMBINED= GA_SCREENNAME_COMBINED +screenName;
        	//add " - " in between
        	if(!(i==GA_VIEWNAME.size()-1)){
        	GA_SCREENNAME_COMBINED = GA_SCREENNAME_COMBINED + " - ";
        	}
        }
        // Any failure here, including the cast of the application, is swallowed by the catch, so
        // screen tracking never interrupts fragment creation.
        Utils.sendScreenVisitToGA((MinJusApp) getActivity().getApplication(), GA_SCREENNAME_COMBINED);
        CLog.d("SEND ANALYTICS: " + GA_SCREENNAME_COMBINED);
        }
        }catch(Exception e){
        	// screen tracking failures are ignored
        }
        // The flag is reset outside the try, so even a failed lookup uses up the suppression.
        CustomFragment.DONT_SEND_ANALYTICS = false;
	}
    
    
    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
    @Override
	public void onStart() {
		super.onStart();
		CLog.v(this.getClass().getSimpleName()+".onStart()");
	}
    
    @Override
	public void onResume() {
		super.onResume();
		CLog.v(this.getClass().getSimpleName()+".onResume()");		
	}
    
    @Override
	public void onPause() {
		super.onPause();
		CLog.v(this.getClass().getSimpleName()+".onPause()");
	}
    
    @Override
	public void onStop() {
		super.onStop();
		CLog.v(this.getClass().getSimpleName()+".onStop()");
	}
    
    @Override
	public void onDestroyView() {
    	// The listener is called on every view teardown, before super.onDestroyView().
    	if ( fragmentPopedListener != null ) {
    		fragmentPopedListener.fragmentPoped();
    	}
    	CLog.v(this.getClass().getSimpleName()+".onDestroyView()");    	
		super.onDestroyView();
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		CLog.v(this.getClass().getSimpleName()+".onDestroy()");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		CLog.v(this.getClass().getSimpleName()+".onDetach()");
	}
	
	protected void addFragmentToMainContainer(CustomFragment frag){
		// The cast throws ClassCastException if the host is not a CustomActivity; a null activity
		// just skips the call.
		CustomActivity ac = (CustomActivity)getActivity();
		if (ac != null){
			ac.addFragmentToMainContainer(frag);
		}
	}
	
	protected void showToolbar(){		
		if ( getActivity() instanceof ToolbarActivity ) {
			((ToolbarActivity)getActivity()).showToolbar();
		}		
	}
	
	protected void hideToolbar(){		
		if ( getActivity() instanceof ToolbarActivity ) {
			((ToolbarActivity)getActivity()).hideToolbar();
		}		
	}
	
	protected void setToolbarTitle(int resourceId){
		if ( getActivity() instanceof ToolbarActivity ) {
			((ToolbarActivity)getActivity()).setToolbarTitle(resourceId);
		}			
	}
	
	protected void hideBottomBar() {
		if ( getActivity() instanceof MainNavActivity ) {
			// The bottom bar is hidden only when the singlescreen boolean resource is true,
			// whereas showBottomBar always shows it.
			if ( getResources().getBoolean(R.bool.singlescreen) )
			((MainNavActivity)getActivity()).hideBottomBar();
		}
	}
	
	protected void showBottomBar() {
		if ( getActivity() instanceof MainNavActivity ) {
			((MainNavActivity)getActivity()).showBottomBar();
		}
	}
	
	public void onNoAppInstalledDialog(String title, String msg, String url){
		CustomActivity ac = (CustomActivity)getActivity();
		if (ac != null){
			ac.onNoAppInstalledDialog(title, msg, url);
		}
	}
	
	public OnFragmentPopedListener getFragmentPopedListener() {
		return fragmentPopedListener;
	}

	public void setFragmentPopedListener(
			OnFragmentPopedListener fragmentPopedListener) {
		this.fragmentPopedListener = fragmentPopedListener;
	}
	
	public void onShowDialogMessage(String title, String msg){
    	try{
    		// Unlike onNoAppInstalledDialog, this catches and ignores any exception, including a
    		// failing cast.
    		CustomActivity ac = (CustomActivity)getActivity();
    		if(ac != null){
    			ac.onShowDialogOffline(title, msg);
    		}
    	}catch(Exception e){
    		
    	}
	}
	
	protected MinJusApp getApp() {
		// Returns null while the fragment is detached, so callers must check the result before
		// use.
		return getActivity() != null ? (MinJusApp) getActivity().getApplication() : null;
	}
	
	protected void addLoading(){
		// Logs an error instead of throwing when the host is another activity type.
		if ( getActivity() instanceof ToolbarActivity ) {
			((ToolbarActivity)getActivity()).addLoading();
		} else {
			CLog.e(this.getClass().getSimpleName()+".addLoading(): getActivity not instanceof ToolbarActivity");
		}
	}
	
	protected void removeLoading(){
		if ( getActivity() instanceof ToolbarActivity ) {
			((ToolbarActivity)getActivity()).removeLoading();
		} else {
			CLog.e(this.getClass().getSimpleName()+".removeLoading(): getActivity not instanceof ToolbarActivity");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
