package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.view.animation.Animation;

class ClearViewAnimationListenerAlt implements Animation.AnimationListener {
			
	final SpotWiFi activity;
	final View view;
	
	ClearViewAnimationListenerAlt(SpotWiFi act, View v) {
		activity = act;
		view = v;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		try {
			view.setAnimation(null);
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
