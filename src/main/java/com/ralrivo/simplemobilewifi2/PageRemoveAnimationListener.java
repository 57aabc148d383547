package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.view.animation.Animation;

class PageRemoveAnimationListener implements Animation.AnimationListener {
			
	final SpotWiFi activity;
	
	PageRemoveAnimationListener(SpotWiFi act) {
		activity = act;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		try {
			if (activity.items.size() > 0) {
				((View)activity.items.get(activity.items.size() - 1)).setAnimation(null);
				
				// the page below the top one is no longer visible: detach and cache it
				if (activity.items.size() > 1) {				
					View view = (View)activity.items.get(activity.items.size() - 2);
					activity.items.remove(activity.items.size() - 2);
					activity.container.removeView(view);				
					activity.cachePage(view);
				}
			}
		} catch (Throwable error){
			Logger.logError(error);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation anim) {
	}
	
	@Override
	public void onAnimationStart(Animation anim) {
	}
	
}
