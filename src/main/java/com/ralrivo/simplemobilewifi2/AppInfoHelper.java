package com.ralrivo.simplemobilewifi2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AppInfoHelper {
	
	public void reset() {
		
	}
	
	private static AppManager appContext = null;
	private static PackageManager packageManager = null;
	private static ActivityManager activityManager = null;
	private static String appName = ""; // Name of the application
	private static Integer versionCode = 0; // Version code of the application
	private static String versionName = ""; // Version label of the application
	private static String buildTimeText = "";
	private static Long buildTimeSeconds  = 0L;
	private static Long lastUpdateTime  = 0L;
	protected static String serverIid = ""; // Client installation ID, generated from uuid or serial

	private static String cachedPackageName = "";
	private static ApplicationInfo cachedApplicationInfo = null;
	private static HashMap uidByPackage = new HashMap(); // Hashmap of uids by package name string
	private static HashMap applicationInfoByPackage = new HashMap(); // Hashmap of packaging info by package name string
	private static HashMap labelByPackage = new HashMap(); // Hashmap of labels by package name string
	private static HashMap iconByPackage = new HashMap(); // Hashmap of icon ids by package name string
	private static HashMap packageByUid = new HashMap(); // Hashmap of packaging names by uid
	private static Integer targetSdkVersion = 0;
    
    public AppInfoHelper(AppManager context) {
        try {
        	appContext = context;
        } catch (Exception e) {
			Logger.error(e);
        }
    }
    
    public String getInstallId() {
    	// Installation id, generated once and stored in the preferences
    	try {
        	try {
            	LockManager.acquire(LockKind.APPINFO_INSTALL_ID);
            	if (serverIid.length()==0) {
            		try {
                		serverIid = appContext.getPreferences().getString("ServerIidUuid2", "");
    					if (serverIid.length()==0) {
							serverIid = Clock.getCurrentTime().toString() + "-" + UUID.randomUUID().toString();
							Logger.info("IID uuid " + serverIid);
							appContext.getPreferences().putString("ServerIidUuid2", serverIid);
							appContext.getPreferences().commit();
    					}
						serverIid = "ID2-" + serverIid;
					} catch (Exception e) {
					}
					
					// Fall back to serial numbers
					try {
						if (serverIid.length()==0) {
	                		String serialId = appContext.getSensorCollector().getSerialNumber();
							if (serialId==null || serialId.equals("null")) {
								serialId = "";
							}
							String buildSerialId = "";
							try {
								if (!"unknown".equals(android.os.Build.SERIAL)) {
									buildSerialId = android.os.Build.SERIAL;
								}
							} catch (Exception e) {
							}
							serverIid = serialId + (((serialId.length()>0) && (buildSerialId.length()>0)) ? "-" : "") + buildSerialId;
							if (serverIid.length()>0) {
								Logger.info("IID serial " + serverIid);
	    						appContext.getPreferences().putString("ServerIidSerial", serverIid);
	    						appContext.getPreferences().commit();
								serverIid = "ID-" + serverIid;
							}
						}
						
					} catch (Exception e) {
					}
            	}
        	} finally {
        		LockManager.release(LockKind.APPINFO_INSTALL_ID);
        	}
		} catch (Exception e) {
		}
		return serverIid;
	}
    
    private static ApplicationInfo loadApplicationInfo(String sPackage) {
    	ApplicationInfo ai = null;
    	try {
			// See if we have it cached already
			if (cachedPackageName.equals(sPackage)) {
				return cachedApplicationInfo; // Then use it 
			}
			ai = (ApplicationInfo) applicationInfoByPackage.get(sPackage);
			if (ai!=null) {
				cachedPackageName = sPackage;
				cachedApplicationInfo = ai; 
				return ai;
			}
			
			if (packageManager==null) {
				packageManager = AppManager.getAppContext().getPackageManager();
			}
			ai = packageManager.getApplicationInfo(sPackage, 0);
			
			// Cache results
			cachedPackageName = sPackage;
			cachedApplicationInfo = ai;
			applicationInfoByPackage.put(sPackage, ai);
			
    	} catch (Exception e) {
    	}
		return ai;
    }

    
    public static String getAppLabel(String sPackage) {
    	String sLabel = "";
    	try {
    		
    			// See if we have it cached already
    			sLabel = (String) labelByPackage.get(sPackage);
    			if (sLabel!=null) {
    				return sLabel; // Then use it 
    			}
    			
    			ApplicationInfo ai = loadApplicationInfo(sPackage);
    			if (ai!=null) {
    				if (packageManager==null) {
    					packageManager = AppManager.getAppContext().getPackageManager();
    				}
    				sLabel = packageManager.getApplicationLabel(ai).toString();
    				
    				// Cache results
    				labelByPackage.put(sPackage, sLabel);
    			} else {
    				sLabel = "";
    			}
    		
    	} catch (Exception e) {
    		sLabel = "";
    	}
		return sLabel;
    }

    
    public static Integer getAppIcon(String sPackage) {
    	Integer iIcon = 0;
    	try {
    		
    			// See if we have it cached already
    			iIcon = (Integer) iconByPackage.get(sPackage);
    			if (iIcon!=null) {
    				return iIcon; // Then use it 
    			}
    			
    			if (packageManager==null) {
					packageManager = AppManager.getAppContext().getPackageManager();
				}
    			ApplicationInfo ai = packageManager.getApplicationInfo(sPackage, PackageManager.GET_META_DATA);
    			if (ai!=null) {
    				Resources resources = packageManager.getResourcesForApplication(ai);
    				iIcon = ai.icon;
    				
    				// Cache results
    				iconByPackage.put(sPackage, iIcon);
    				return iIcon;
    			}
    		
    	} catch (Exception e) {
    	}
		return 0;
    }
    
    
    public static String getPackageName2() {
    	String sPackage = "";
		try {
			sPackage = AppManager.getAppContext().getPackageName();
		} catch (Exception e) {
		}
		return sPackage;
    }
    
    
    public static String getPackageNameForUid(Integer iUid) {
    	String sPackage = "";
    	try {
    		
    			// See if we have it cached already
    			sPackage = (String) packageByUid.get(iUid);
    			if (sPackage!=null) {
    				return sPackage; // Then use it 
    			}
    			
				if (packageManager==null) {
					packageManager = AppManager.getAppContext().getPackageManager();
				}
				String[] packages = packageManager.getPackagesForUid(iUid);
				if (packages.length>0) {
    				sPackage = packages[0]; // Pick first in list
    				
    				// Cache results
    				packageByUid.put(iUid, sPackage);
    			} else {
    				sPackage = "";
    			}
    		
    	} catch (Exception e) {
    		sPackage = "";
    	}
		return sPackage;
    }
    
    
     public static Integer getAppUid(String sPackage) {
    	Integer iUid = 0;
    	try {
    		
    			// See if we have it cached already
    			iUid = (Integer) uidByPackage.get(sPackage);
    			if (iUid!=null) {
    				return iUid; // Then use it 
    			}
    			
    			ApplicationInfo ai = loadApplicationInfo(sPackage);
    			if (ai!=null) {
    				iUid = ai.uid;
    				
    				// Cache results
    				uidByPackage.put(sPackage, iUid);
    				return iUid;
    			}
    		
    	} catch (Exception e) {
    	}
		return 0;
    }

	
	public static String getLibVersion() {
		String sVersion = "2.11.28.364.20181015"; // library + revision + build yyyyMMdd
		return sVersion;
	}


    public static Long getVersionAgeDays() {
    	return getDaysSinceDate(getLibVersion(), Clock.getCurrentTime());
    }

    
    public static Long getDaysSinceDate(String sVersion, Long lCurrentTimeMs) {
    	Long lDays = 99999L;
    	try {
    		// The date is the last dot-separated part of the version, as yyyyMMdd
    		Integer iPos = sVersion.lastIndexOf(".");
    		if (iPos>0 && iPos<sVersion.length()-1) {
    			sVersion = sVersion.substring(iPos+1);
    		}
    		if (sVersion.length()==8) {
    			Integer iYear = Integer.parseInt(sVersion.substring(0, 4));
    			Integer iMonth = Integer.parseInt(sVersion.substring(4, 6));
    			Integer iDay = Integer.parseInt(sVersion.substring(6));
    			
    			// Need full init since hr/min/sec etc. will affect the timediff result
            	Calendar c = Calendar.getInstance();
            	c.clear();
            	c.set(Calendar.YEAR, iYear);
            	c.set(Calendar.MONTH, iMonth - 1);
            	c.set(Calendar.DATE, iDay);
            	c.set(Calendar.HOUR, 0);
            	c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
            	Long lBuildTimeMs = c.getTimeInMillis();
            	
            	// Get calculated days
        		lDays = (lCurrentTimeMs - lBuildTimeMs) / 86400000L;
    		}
    	} catch (Exception e) {
    	}
    	return lDays;
    }

    
    public static String getAppName() {
		if (appName.length()==0) {
			try {
				if (packageManager==null) {
					packageManager = AppManager.getAppContext().getPackageManager();
				}
				PackageInfo appInfo = packageManager.getPackageInfo(AppManager.getAppContext().getPackageName(), 0);
				String name = appInfo.applicationInfo.loadLabel(packageManager).toString();
				if (name.length()==0) {
					name = AppInfoHelper.getPackageName2();
				}
				appName = appContext.getConfigStore().getString("bx_app_name", appContext.getConfigStore().getString("app_name", name));
			} catch (Exception e) {
			}
		}
		return appName;
    }

    
	public static Integer getVersionCode() {
		if (versionCode==0) {
			try {
				if (packageManager==null) {
					packageManager = AppManager.getAppContext().getPackageManager();
				}
				PackageInfo appInfo = packageManager.getPackageInfo(AppManager.getAppContext().getPackageName(), 0);
				versionCode = appInfo.versionCode;
			} catch (Exception e) {
			}
		}
		return versionCode;
	}

	
	public static String getVersionLabel() {
		if (versionName.length()==0) {
			try {
				versionName = AppManager.getAppContext().getPackageManager().getPackageInfo(AppManager.getAppContext().getPackageName(), 0).versionName + (isDebug() ? ".d" : "");
			} catch (Exception e) {
				return "UNKNOWN";
			}
		}
		String sSuffix = "";
		try {
			sSuffix = (appContext.getCacheStore().isReleaseBuild() ? "" : ".s");
		} catch (Exception e) {
		}
		return versionName + sSuffix;
	}

	
	public static String getBuildTimeText() {
		if (buildTimeText.length()==0 || buildTimeSeconds==0) {
			try {
				Long lSeconds = AppInfoHelper.getBuildTime();
				if (lSeconds!=0) {
					Calendar c = Calendar.getInstance();
					DateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.US);
					buildTimeText = format.format(lSeconds * 1000L); // local time
				}
			} catch (Exception e) {
				return "UNKNOWN";
			}
		}
		return buildTimeText;
	}

	
	public static Long getBuildTime() {
		if (buildTimeSeconds==0) {
			try {
				int stringId = AppManager.getAppContext().getResources().getIdentifier("app_build_datetime", "string", AppManager.getAppContext().getPackageName());
				if (stringId!=0) {
					String sBuiltDate = AppManager.getAppContext().getResources().getString(stringId);
					SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
					Date date = format.parse(sBuiltDate);
					buildTimeSeconds = date.getTime() / 1000;
				}
			} catch (Exception e) {
				Logger.info("Build time not available");
			}
		}
		return buildTimeSeconds;
	}

	
	public static Long getLastUpdateTime() {
		if (lastUpdateTime==0) {
			try {
				if (packageManager==null) {
					packageManager = AppManager.getAppContext().getPackageManager();
				}
				PackageInfo info = packageManager.getPackageInfo(AppManager.getAppContext().getPackageName(), 0);
				if (info != null) {
					lastUpdateTime = info.lastUpdateTime;
				}
			} catch (Exception e) {
			}
		}
		return lastUpdateTime;
	}
	
	
	public static Integer getTargetSdk() {
		if (targetSdkVersion==0) {
			try {
				if (packageManager==null) {
					packageManager = AppManager.getAppContext().getPackageManager();
				}
				PackageInfo info = packageManager.getPackageInfo(AppManager.getAppContext().getPackageName(), 0);
				if (info != null) {
					targetSdkVersion = info.applicationInfo.targetSdkVersion;
				}
			} catch (Exception e) {
			}
		}
		return targetSdkVersion;
	}

	
	public Boolean isForeground() {
		Integer iUid = getAppUid(AppManager.getAppContext().getApplicationContext().getPackageName());
		return getForegroundUid().equals(iUid);
	}

	
	public Boolean isForegroundPackageIn(String scSeekPackages[]) {
		try {
			Integer iForegroundUid = getForegroundUid();
			if (packageManager==null) {
				packageManager = AppManager.getAppContext().getPackageManager();
			}
			String sForegroundPackage = getAppLabel(getPackageNameForUid(iForegroundUid));
			for (String s : scSeekPackages) {
				if (sForegroundPackage.equalsIgnoreCase(s)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	
	public static Boolean isDebug() {
		return false;
	}

	
	public Integer getForegroundUid() {
		try {
			if (activityManager==null) {
				activityManager = (ActivityManager) AppManager.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			}
			ApplicationInfo ai = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// First process running in the foreground
			    List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
			    for (ActivityManager.RunningAppProcessInfo ti: tasks) {
			        if (ti.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			        	ai = loadApplicationInfo(ti.processName);
			        	break;
			        }
			    }
			} else {
				// Package of the top activity of the most recent task
				List< ActivityManager.RunningTaskInfo > processList = activityManager.getRunningTasks(1);
				String sPackageName = processList.get(0).topActivity.getPackageName();
	        	ai = loadApplicationInfo(sPackageName);
			}
	        if (ai!=null) {
	        	return ai.uid;
	        }
		} catch (Exception e) {
		}
		return 0;
	}

	public static String getLocale() {
		String sLanguage = Locale.getDefault().toString();
		// Fall back to en_US for languages other than English, German, Spanish, French, Italian and Portuguese
		String sLanguageLower = sLanguage.toLowerCase();
		if (!sLanguageLower.startsWith("en") && !sLanguageLower.startsWith("de") 
		&&  !sLanguageLower.startsWith("es") && !sLanguageLower.startsWith("fr")
		&&  !sLanguageLower.startsWith("it") && !sLanguageLower.startsWith("pt")) {
			sLanguage = "en_US";
		}
		return sLanguage;
	}

}
