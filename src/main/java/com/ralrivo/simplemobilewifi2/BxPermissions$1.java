package com.ralrivo.simplemobilewifi2;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

final class BxPermissions$1 implements DialogInterface.OnClickListener
{
	final Activity val$activity;
	final ArrayList val$neededPermissions;
	final Boolean val$finishWhenDone;

	BxPermissions$1(Activity activity, ArrayList neededPermissions, Boolean finishWhenDone)
	{
		val$activity = activity;
		val$neededPermissions = neededPermissions;
		val$finishWhenDone = finishWhenDone;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		try
		{
			if (BxPermissions._previouslyRequested == false)
			{
				BxPermissions._previouslyRequested = true;
				AppManager.getCurrent().getPreferences().putBoolean("PermissionsPreviouslyRequested", BxPermissions._previouslyRequested);
				AppManager.getCurrent().getPreferences().commit();
			}

			BxPermissions.dismissNotification(val$activity);

			//noinspection ResourceType,ResourceType,ResourceType,ResourceType,ResourceType,ResourceType,ResourceType
			val$activity.requestPermissions((String[]) val$neededPermissions.toArray(new String[val$neededPermissions.size()]), 0);
			if (val$finishWhenDone)
				val$activity.finish();
		}
		catch (Throwable e)
		{
			Logger.logError(e);
		}
	}
};
