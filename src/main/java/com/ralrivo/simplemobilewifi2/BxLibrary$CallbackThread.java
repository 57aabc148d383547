package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivers the queued callback messages to the registered callback
 */
class BxLibrary$CallbackThread extends Thread
{
	final BxLibrary library;

	BxLibrary$CallbackThread(BxLibrary library)
	{
		super();
		this.library = library;
	}

	/**
	 * Do not call this directly. Call start() instead.
	 */
	@Override
	public void run()
	{
		Logger.log("Callback");
		try
		{
			JSONObject callbackMessage;

			BxLibrary._callbackTicks = ServerClock.getCurrentTime();

			try
			{
				callbackMessage = BxLibrary._callbackMessages.poll();
			}
			catch (Exception ex)
			{
				callbackMessage = null;
			}

			while (callbackMessage != null)
			{
				int i = 0;

				String callbackName = callbackMessage.getString("nam");
				Long timestamp = callbackMessage.getLong("zul");

				if (timestamp > (ServerClock.getCurrentTime() - BxLibrary._callbackTimeToLive))
				{
					if (callbackName.equals("Suspended"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onSuspended();
					}
					else if (callbackName.equals("Resumed"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onResumed();
					}
					else if (callbackName.equals("Status"))
					{
						BxLibrary$Status status = BxLibrary$Status.values()[callbackMessage.getInt("sta")];
						if (BxLibrary._callback != null)
							BxLibrary._callback.onStatus(status);
					}
					else if (callbackName.equals("Connecting"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onConnecting();
					}
					else if (callbackName.equals("Connected"))
					{
						String connectionName = callbackMessage.getString("sid");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onConnected(connectionName);
					}
					else if (callbackName.equals("HotspotInfo"))
					{
						String hotspotName = callbackMessage.getString("inf");
						String hotspotUrl = callbackMessage.getString("url");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onHotspotInfo(hotspotName, hotspotUrl);
					}
					else if (callbackName.equals("Disconnected"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onDisconnected();
					}
					else if (callbackName.equals("AttemptingSignIn"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onAttemptingSignIn();
					}
					else if (callbackName.equals("SignInRequired"))
					{
						if (BxLibrary._callback != null)
							BxLibrary._callback.onSignInRequired();
					}
					else if (callbackName.equals("Downloaded"))
					{
						Integer frequentsCount = callbackMessage.getInt("cnt");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onDownloaded(frequentsCount);
					}
					else if (callbackName.equals("FrequentsAvailable"))
					{
						List<String> connectionIds = new ArrayList<String>();
						JSONArray jsonArray = callbackMessage.getJSONArray("sids");
						for (i = 0; i < jsonArray.length(); i++)
						{
							String connectionId = jsonArray.getString(i);
							connectionIds.add(connectionId);
						}
						String[] sids = connectionIds.toArray(new String[connectionIds.size()]);
						if (BxLibrary._callback != null)
							BxLibrary._callback.onFrequentsAvailable(sids);
					}
					else if (callbackName.equals("CredentialsCheck"))
					{
						Boolean result = callbackMessage.getBoolean("res");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onCredentialsCheck(result);
					}
					else if (callbackName.equals("RadioNeeded"))
					{
						Boolean enable = callbackMessage.getBoolean("ena");
						if (BxLibrary._callback != null)
							BxLibrary._callback.onRadioNeeded(enable);
					}
				}
				else
				{
					BxLibrary.sysLog("Callback " + callbackName + " is too old and has been deleted");
				}

				try
				{
					callbackMessage = BxLibrary._callbackMessages.poll();
				}
				catch (Exception ex)
				{
					callbackMessage = null;
				}
			}

			sleep(0);
		}
		catch (InterruptedException ex)
		{
			Logger.logInfo("Callback was interrupted");
			BxLibrary.sysLog("Callback was interrupted");
		}
		catch (Throwable e)
		{
			Logger.logError(e);
		}
		finally
		{
			BxLibrary._callbackThread = null;
			Logger.flush();
		}

		return;
	}

}
