/*
 * Listens for screen, Wi-Fi, connectivity and app-specific broadcasts and passes them to one
 * background worker that refreshes the app's Wi-Fi state and notifies listeners. Each onReceive
 * first calls getManager, which can drop the broadcast during a recorded 30-minute start window
 * (possibly removing a saved network), sets up the library once per process, and returns null
 * while approval is suspended. Accepted intents go into the static _pendingIntents queue under the
 * RECEIVER_INTENT lock. The call that creates the queue starts the AsyncTask that drains it, and
 * the queue is set back to null when empty so a later intent starts a new worker. register and
 * unregister track dynamic registration in a static flag, while enable and disable switch the
 * manifest component through PackageManager.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

public class BxReceiver extends BroadcastReceiver {
	/**
	 * Holds the most recently constructed instance; both constructors overwrite it, so getReceiver
	 * returns the last one built, or null before any.
	 */
	private static BxReceiver _receiver = null;
	/**
	 * Shared queue of intents waiting for the worker; null means no worker is draining, and the
	 * onReceive call that finds it null creates it and starts the worker. Read and written only
	 * under the RECEIVER_INTENT lock.
	 */
	static LinkedList<Intent> _pendingIntents = null;
	/**
	 * The intent the worker is handling right now, kept so a coalescable action identical to it is
	 * not queued again; cleared when the worker finishes.
	 */
	static Intent _pendingIntent = null;
	private static Boolean _enabled = false;
	private static Boolean _registered = false;
	private static Boolean _libraryChecked = false;
	private static Long _registeredTicks = Long.valueOf(0);
	/**
	 * 30*60*1000 = 1,800,000 ms; reregister cycles the registration only once this much time has
	 * passed since the last register.
	 */
	private static Long _registeredInterval = Long.valueOf(30*60*1000);
	Long _serverLastResponseTime = Long.valueOf(0);
	/**
	 * 12 hours in milliseconds; the server is contacted when the cache store's last response is
	 * older than this.
	 */
	Long _serverInterval = Long.valueOf(12 * 60 * 60 * 1000);
	/**
	 * Main-looper handler, so the delayed boot runnable runs on the main thread rather than on the
	 * background worker.
	 */
	Handler _handler = new Handler(Looper.getMainLooper());

	public BxReceiver() {
		_receiver = this;
	}

	/**
	 * Constructing with a context also registers this instance dynamically for the broadcast
	 * actions.
	 */
	public BxReceiver(Context context) {
		_receiver = this;
		register(context);
	}

	public static BxReceiver getReceiver() {
		return _receiver;
	}

	public void register(Context context) {
		try {
			// The flag is static, so once any instance is registered, further calls on any
			// instance do nothing.
			if (!_registered) {
				Logger.debug("Register receiver");
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_USER_PRESENT);
				filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
				filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
				filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				filter.addAction("com.bandwidthx.ACTIVITY_UPDATED");
				filter.addAction("com.bandwidthx.SCHEDULED_ALARM");
				// From API 33 a dynamically registered receiver must declare whether it is
				// exported; NOT_EXPORTED stops other apps from sending to it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					context.getApplicationContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.getApplicationContext().registerReceiver(this, filter);
				}
				_registered = true;
				// Registration time, used by reregister to measure its age.
				_registeredTicks = Clock.getCurrentTime();
			}
		}
		catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public void unregister(Context context) {
		try {
			if (_registered) {
				Logger.debug("Unregister receiver");
				// The flag is cleared before unregisterReceiver, so even if the platform throws
				// IllegalArgumentException the state ends as unregistered and register can run
				// again.
				_registered = false;
				context.getApplicationContext().unregisterReceiver(this);
			}
		} catch (IllegalArgumentException ex) {
			Logger.debug("Receiver wasn't registered");
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public void reregister(Context context) {
		try {
			// Example: registered at t=0; a call at t=31 min finds 0 < 31-30 and cycles the
			// registration, while a call at t=10 min does nothing.
			if (_registeredTicks < Clock.getCurrentTime() - _registeredInterval) {
				unregister(context);
				register(context);
			}
		} catch (IllegalArgumentException ex) {
			Logger.error(ex, false);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public static void enable() {
		try {
			// _enabled starts false in each process, so the first enable always calls
			// PackageManager, and disable does nothing until enable has run in this process.
			if (!_enabled) {
				Logger.debug("Enable receiver");
				ComponentName receiverName = new ComponentName(AppManager.getAppContext().getApplicationContext(), BxReceiver.class);

				PackageManager pm = AppManager.getAppContext().getPackageManager();
				// DONT_KILL_APP keeps the running process alive when the component state changes.
				pm.setComponentEnabledSetting(receiverName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				_enabled = true;
			}
		} catch (Throwable tex) {
			Logger.error(tex);
		}
	}

	public static void disable() {
		try {
			if (_enabled) {
				Logger.debug("Disable receiver");
				ComponentName receiverName = new ComponentName(AppManager.getAppContext().getApplicationContext(), BxReceiver.class);

				PackageManager pm = AppManager.getAppContext().getPackageManager();
				pm.setComponentEnabledSetting(receiverName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				_enabled = false;
			}
		} catch (Throwable tex) {
			Logger.error(tex);
		}
	}

	public static AppManager getManager(Context context, Intent intent) {
		try {
			// True when there is no current manager, or the service is neither in the background
			// nor running, and the intent is not BOOT_COMPLETED. A cold start by an ordinary
			// broadcast goes through the start-window check, while boot broadcasts skip it.
			Boolean checkBoot = (AppManager.getCurrent() == null ||
				!(BxService.isServiceInBackground() || BxService.isServiceRunning(context))) &&
				!(intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED));
			if (checkBoot) {
				String packageName = context.getPackageName();		
				String prefsName = packageName;
				// One package id uses a fixed preferences file name; every other package uses its
				// own package name.
				if (packageName.equals("com.bandwidthx.spotwifi")) {
					prefsName = "BandwidthX";
				}
				SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				
				Long recentReceiverTicks = Long.valueOf(30 * 60 * 1000);

				Long pendingReceiverTicks = prefs.getLong("ReceiverStartTicks", 0l);

				// Example: ReceiverStartTicks stored at t. A broadcast at t+10 min gives 10 < 30,
				// so it is dropped with null. One at t+31 min falls through, stores a new start
				// time and continues.
				if (System.currentTimeMillis() - pendingReceiverTicks < recentReceiverTicks) {
					Long completeReceiverTicks = pendingReceiverTicks + recentReceiverTicks;
					Long remainingReceiverTicks = completeReceiverTicks - System.currentTimeMillis();
					// check if approved network name changed, in which case we may need to remove a network config
					String pendingApprovedSSID = prefs.getString("ApprovedSSID", "");
					String pendingXApprovedSSID = prefs.getString("XApprovedSSID", "");
					// An encrypted value, when present, replaces the plain one; if decryption
					// throws, the plain value is kept.
					if (pendingXApprovedSSID.length() > 0) {
						try {
							pendingApprovedSSID = Crypto.decryptWithKeyFlag(Crypto.getForAllKey(), pendingXApprovedSSID, false);
						} catch (Exception ex) {
							Logger.error(ex, false);
						}
					}
					
					Boolean pendingTransactionsCreated = prefs.getBoolean("TransactionsCreated", false);
					Boolean pendingTransactionsManaged = prefs.getBoolean("TransactionsManaged", false);
					Long pendingApprovedTicks = prefs.getLong("ApprovedTicks", 0l);
					Long receiverApprovedTicks = prefs.getLong("ReceiverApprovedTicks", 0l);
					// Network removal is considered only when an approved SSID exists and both
					// transaction flags are set.
					if (pendingApprovedSSID.length() > 0 && pendingTransactionsCreated && pendingTransactionsManaged) {
						// ReceiverApprovedTicks records the approval already handled. The new
						// value is committed before the removal, so each approval is handled once
						// and repeat broadcasts in the window just return.
						if (pendingApprovedTicks.equals(receiverApprovedTicks)) {
							return null;
						}

						editor.putLong("ReceiverApprovedTicks", pendingApprovedTicks);
						editor.putLong("EnabledWifiTicks", 0l);
						editor.commit();

						//remove network config for pendingApprovedSSID
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						// WifiConfiguration.SSID stores plain names in double quotes, so the name
						// is wrapped before a case-insensitive compare; only the first matching
						// config is removed.
						String quotedBss = "\"" + pendingApprovedSSID + "\"";						
						List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
						if (configuredNetworks != null) {
							for (WifiConfiguration wifiConfig : configuredNetworks) {
								String name = wifiConfig.SSID != null ? wifiConfig.SSID : "";
								if (name.equalsIgnoreCase(quotedBss)) {
									wifiManager.removeNetwork(wifiConfig.networkId);
									wifiManager.saveConfiguration();
									break;
								}
							}
						}
					}
					// Inside the window nothing further is done, whether or not a network was
					// removed.
					return null;
				}
				// Outside the window the current time opens a new 30-minute window, and processing
				// goes on to the manager.
				editor.putLong("ReceiverStartTicks", System.currentTimeMillis());
				editor.commit();
			}
		}
		catch (Throwable ex) {
			// Any failure in the start-window check drops the broadcast.
			return null;
		}
			
		AppManager manager = AppManager.getInstance(context);
		if (manager == null) {
			return null;
		}
					
		try {
			// Setup runs once per process. If something throws before the flag is set, it is
			// retried on the next broadcast; once set, config changes are not reapplied.
			if (!_libraryChecked) {
				if (!BxLibrary.isInitialized(context)) {
					// Initialization available
					String appToken = manager.getConfigStore().getString("bx_app_token", "");
					if (appToken.length() > 0) {
						BxLibrary library = new BxLibrary(context, appToken, AppInfoHelper.isDebug());

						String userName = manager.getConfigStore().getString("bx_username", "");
						String password = manager.getConfigStore().getString("bx_password", "");
						if (userName.length() > 0) {
							library.setCredentials(userName, password);
						}

						String bxEnableRadioManagement = manager.getConfigStore().getString("bx_enable_radio_management", "true");
						String bxEnableCaptiveSignIn = manager.getConfigStore().getString("bx_enable_captive_sign_in", "true");
						String bxObeyWifiSleepPolicy = manager.getConfigStore().getString("bx_obey_wifi_sleep_policy", "false");
						String bxDiscoverOpenHotspots = manager.getConfigStore().getString("bx_discover_open_hotspots", "false");

						// Each flag is turned off only by the exact string "false"; any other
						// value, such as "yes", turns it on, whatever its default.
						if (bxEnableRadioManagement.equals("false")) {
							library.enableRadioManagement(false);
						}
						else {
							library.enableRadioManagement(true);
						}
						if (bxEnableCaptiveSignIn.equals("false")) {
							library.enableCaptiveSignIn(false);
						}
						else {
							library.enableCaptiveSignIn(true);
						}
						if (bxObeyWifiSleepPolicy.equals("false")) {
							library.obeyWifiSleepPolicy(false);
						}
						else {
							library.obeyWifiSleepPolicy(true);
						}
						if (bxDiscoverOpenHotspots.equals("false")) {
							library.enableHotspotDiscovery(false);
						}
						else {
							library.enableHotspotDiscovery(true);
						}

						// Unlike the flags above, start needs the exact string "true", which is
						// also the default.
						String bxStart = manager.getConfigStore().getString("bx_start", "true");
						if (bxStart.equals("true")) {
							library.start();
						}

						if (intent != null && intent.getAction() != null) {
							Logger.debug("INTENT: Initialized " + intent.getAction());
						}
					}
				}
				// When the library counts as initialized but has no instance in this process, one
				// is rebuilt from the stored AppToken preference, without applying the flags or
				// calling start.
				if (BxLibrary.getLibrary() == null && BxLibrary.isInitialized(context)) {
					String appToken = manager.getPreferences().getString("AppToken", "");
					if (appToken.length() > 0) {
						new BxLibrary(context, appToken, AppInfoHelper.isDebug());
					}
				}
				_libraryChecked = true;
			}
		} catch (Throwable ex) {
			Logger.error(ex, false);
		}

		boolean suspended;
		try {
			// If the suspension check itself throws, the manager is still returned; only a
			// confirmed suspension blocks processing.
			suspended = manager.getApprovalManager().isSuspended();
		} catch (Throwable ex) {
			return manager;
		}
		if (suspended) {
			return null;
		}

		return manager;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		try {
			Logger.log("UI");
			final Context fcontext = context;
			final AppManager manager = BxReceiver.getManager(context, intent);
			if (manager == null) {
				return;
			}

			// Actions ending in ACTION_RECEIVED are handed off directly and never queued.
			if (intent != null && intent.getAction() != null && intent.getAction().endsWith("com.bandwidthx.ACTION_RECEIVED")) {
                BxActionsReceiver.doIntent(manager, context, intent);
				return;
			}

			boolean start = false;			
			try {
				LockManager.acquire(LockKind.RECEIVER_INTENT);

				if (_pendingIntents == null) {
					_pendingIntents = new LinkedList<>();
					start = true;
				}
				// The queue holds at most 128 intents; further ones are dropped without a log
				// entry.
				if (_pendingIntents.size() < 128) {
					boolean add = true;
					String requestedAction = intent.getAction();
					// These five frequent actions are coalesced: a new one is dropped when the
					// same action is being processed or is already queued, so a burst shrinks to
					// at most one in progress plus one waiting. Other actions are always queued.
					if (requestedAction.equals(WifiManager.RSSI_CHANGED_ACTION) ||
						requestedAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ||
						requestedAction.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) ||
						requestedAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
						requestedAction.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

						if (_pendingIntent != null && _pendingIntent.getAction().equals(requestedAction)) {
							add = false;
						} else {
							for (Intent pendingIntent : _pendingIntents) {
								if (pendingIntent.getAction().equals(requestedAction)) {
									add = false;
									break;
								}
							}
						}
					}
					if (add) {
						_pendingIntents.add(intent);
					}
				}
			} finally {
				LockManager.release(LockKind.RECEIVER_INTENT);
			}

			// Only the call that created the queue starts a worker; later calls only add to the
			// queue it drains.
			if (start) {
				// Process the queued intents in the background
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						AsyncTaskMonitor.trackTask(this, "Receiver");
						Integer index = 1;
						try {
							// RECEIVER_RECEIVED is held for the whole drain loop, while
							// RECEIVER_INTENT is held only around each poll, so onReceive can keep
							// adding intents while one is being handled.
							LockManager.acquire(LockKind.RECEIVER_RECEIVED);
							try {
								while (true) {
									Intent receivedIntent = null;

									try {
										LockManager.acquire(LockKind.RECEIVER_INTENT);
										if (_pendingIntents == null) {
											break;
										}
										receivedIntent = _pendingIntents.poll();
										// An empty queue is set to null under the same lock, so
										// the next onReceive sees null and starts a new worker;
										// this is how the loop ends.
										if (receivedIntent == null) {
											_pendingIntents = null;
											break;
										}
										_pendingIntent = receivedIntent;
									} 
									finally {
										LockManager.release(LockKind.RECEIVER_INTENT);
									}

									Logger.debug("INTENT (" + index.toString() + "): " + receivedIntent.getAction());
									index += 1;

									try {

									// An intent taken from the queue while any of these manager
									// parts is missing is discarded.
									if (manager != null &&
									manager.getApprovalManager() != null &&
									manager.getScanCache() != null &&
									manager.getCacheStore() != null) {

										if (receivedIntent != null && receivedIntent.getAction() != null &&
											receivedIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
											Logger.debug("INTENT: Boot completed");
											// Boot work runs 60 seconds later on the main handler;
											// the traffic monitor restarts at once.
											_handler.postDelayed(bootCompleted, 60 * 1000);
											
											//restart traffic monitor
											if (manager.getTrafficMonitor() != null) {
												manager.getTrafficMonitor().start();
											}
										}
									
										// A signal limit of Long.MAX_VALUE skips all per-action
										// handling and logs the intent as suspended; the server
										// check below still runs.
										if (!manager.getSignalMonitor().getLimit().equals(Long.MAX_VALUE)) {
											if (manager.isRunning()) {
												try {
													if (!BxService.isServiceInBackground()) {
														if (!BxService.isServiceRunning(fcontext)) {
															Logger.debug("Start service from Receiver.onReceive");
															BxService.startService(fcontext);
														}
													}
												} catch (Throwable ex2) {
													Logger.error(ex2, false);
												}
										
												if (receivedIntent != null && receivedIntent.getAction() != null) {
													if (receivedIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
														if (manager.getHistoryTracker().isScreenOn()) {
															ListenerDispatcher.notifyScreenOn();
														}
													} else if (receivedIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
														if (!manager.getHistoryTracker().isScreenOn()) {
															ListenerDispatcher.notifyScreenOff();
														}
													} else if (receivedIntent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
														manager.getScanCache();
														WifiHelper.setNetworkId(Clock.getCurrentTime());
														ListenerDispatcher.notifyScanResultsAvailable();
													} else if (receivedIntent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
														final SupplicantState supState = (SupplicantState) receivedIntent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
														final int error = receivedIntent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);													
														// The new supplicant state is mapped to a detailed
														// network state. After everything is refreshed,
														// OBTAINING_IPADDR or DISCONNECTED resets the time
														// tracker.
														final NetworkInfo.DetailedState d = WifiInfo.getDetailedStateOf(supState);

														//Refresh everything
														manager.getScanCache().refreshConnectionInfo();
														manager.getApprovalStore().refresh();
														manager.getSignalMonitor().refresh();
														manager.getApprovalManager().refresh();
														
														if (d == NetworkInfo.DetailedState.OBTAINING_IPADDR || d == NetworkInfo.DetailedState.DISCONNECTED) {
															manager.getTimeTracker().reset();
														}
													} else if (receivedIntent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
														receivedIntent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
														// Refresh the scan cache
														manager.getScanCache().refreshConnectionInfo();												
														manager.getApprovalStore().refresh();													
														manager.getSignalMonitor().refresh();
														manager.getApprovalManager().refresh();
														manager.getUserInterventions().checkIntervention();

														if (receivedIntent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
															ListenerDispatcher.notifyNetworkStateChanged();
														} else if (receivedIntent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
															ListenerDispatcher.notifyNetworkConnectionChanged();
														}
													} else if (receivedIntent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
														// Errors while reading RSSI are swallowed so a
														// failing Wi-Fi service cannot disturb the loop.
														try {
															WifiManager wifiManager = (WifiManager) AppManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
															if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
																int rssi = wifiManager.getConnectionInfo().getRssi();
																manager.getListenerDispatcher();
																ListenerDispatcher.notifyRssiChanged(rssi);
															}
														} catch (Throwable ex) {
														}
													} else if (receivedIntent.getAction().equals("com.bandwidthx.ACTIVITY_UPDATED")) {
														manager.getVehicleDetection().handleIntent(receivedIntent);												
													} else if (receivedIntent.getAction().equals("com.bandwidthx.SCHEDULED_ALARM")) {
														BxService.doIntent(receivedIntent);												
													}
												}
											}
										} else {
											Logger.debug("INTENT: Suspended " + receivedIntent.getAction());
										}

										// Contact server after a long idle
										if (manager.getCacheStore().getLastResponseTime() > _serverLastResponseTime) {
											if (manager.getCacheStore().getLastResponseTime() < Clock.getCurrentTime() - _serverInterval) {
												_serverLastResponseTime = manager.getCacheStore().getLastResponseTime();
												Logger.debug("Contact server after long idle");
												manager.getCacheStore().contactServer(true);	
											}
										}
									}
									} catch (Throwable ex3) {
										// A failure on one intent is logged and the loop moves on
										// to the next.
										Logger.error(ex3);
									}
								}
							} catch (Throwable ex) {
								Logger.error(ex);
							}
						} finally {
							LockManager.release(LockKind.RECEIVER_RECEIVED);
						}

						try {
							LockManager.acquire(LockKind.RECEIVER_INTENT);
							try {
								// Final cleanup under the lock: an empty queue is nulled so the
								// next broadcast starts a worker, and _pendingIntent is cleared so
								// coalescing stops comparing against the finished intent.
								if (_pendingIntents != null && _pendingIntents.size() == 0) {
									_pendingIntents = null;
								}
								_pendingIntent = null;
							} catch (Throwable ex) {
								Logger.error(ex);
							}
						}
						finally {
							LockManager.release(LockKind.RECEIVER_INTENT);
						}
						AsyncTaskMonitor.untrackTask(this);
						return null;
					}
				};
				task.execute();
			}
		} catch (Throwable ex) {
			Logger.error(ex, false);
		} finally {
			LockManager.abandonLocks();
		}
	}

	/**
	 * Runs 60 seconds after boot on the main thread: forces a server contact, then starts a scan
	 * through the current manager. Any failure, including a missing current manager, is only
	 * logged.
	 */
	Runnable bootCompleted = new Runnable() {
		@Override
		public void run() {
			try {
				AppManager manager = AppManager.getCurrent();									

				// Force contact of server after boot
				Logger.debug("Contact server after reboot");
				manager.getCacheStore().contactServer(true);

				manager.getScanCache().startScan();

			} catch (Throwable ex) {
				Logger.error(ex, false);
			} finally {
				LockManager.abandonLocks();
			}
		}
	};
}
