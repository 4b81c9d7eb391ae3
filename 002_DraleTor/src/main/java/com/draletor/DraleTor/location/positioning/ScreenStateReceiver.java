/*
 * Reports the screen turning on or off to one listener as a number. One shared instance keeps the
 * first context given. Start registers a single broadcast receiver for both the screen-on and
 * screen-off broadcasts, and stop unregisters it once, which removes both registrations.
 */
package com.draletor.DraleTor.location.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateReceiver {

	private Context context;
	
	private boolean registered;
	
	private static ScreenStateReceiver instance;
	
	public static ScreenStateReceiver getInstance(final Context context){
		if(null==instance){
			synchronized (ScreenStateReceiver.class) {
				if(null==instance){
					instance = new ScreenStateReceiver(context);
				}
			}
		}
		return instance;
	}
	
	private ScreenStateReceiver(final Context context){
		this.context = context;
	}
	
	public final void setListener(ScreenStateListener listener) {
		this.listener = listener;
	}
    
    public final void start(){
    	if(!registered){
        	IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    		if(null!=context){
    			context.registerReceiver(screenReceiver, mScreenOnFilter);
    		}
    		
    		IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    		if(null!=context){
    			context.registerReceiver(screenReceiver, mScreenOffFilter);
    		}
    		// Set even when context is null, in which case nothing was registered.
    		registered = !registered;
    	}
    }
    
    public final void stop(){
    	try {
    		if(registered){
    			if(null!=context){
    				context.unregisterReceiver(screenReceiver);
    			}
    			registered = !registered;
    		}
		} catch (Exception e) {
			//ignore
		}
    }
	
    /**
     * Reads the listener field when each broadcast arrives, so setListener takes effect at any
     * time; with no listener, broadcasts are dropped.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (listener != null) {
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen on is reported as 1 and screen off as 2; other actions are ignored.
                    listener.onScreenStateChanged(1);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF) ) {
                    listener.onScreenStateChanged(2);
                }
            }
        }
    };

	private ScreenStateListener listener;
	
	public static interface ScreenStateListener{
		void onScreenStateChanged(int stateCode);
	}
	
}
