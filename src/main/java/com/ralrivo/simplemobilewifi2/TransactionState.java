package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TransactionState {

	static AppManager app=null;
	private static SignalThresholdSettings ticksState=null;
	private static DisconnectSettings tracker=null;
	private static BlacklistSettings scanState=null;
	
	private Integer certainty=0;
	private Long preapprovedId=0L;
	private String traderTag="";
	
	private String bssid="";
	private String ssid="";
	private Integer phase=0;
	private Integer connect=0;
	private Long connectTicks[]=new Long[]{0L,0L,0L,0L};
	private String security="Open";
	private Integer access=0;
	private Integer screen=0;
	private Integer vpn=0;
	private String vpnParams="";
	private Integer radioManagement=0;
	private Integer roaming=0;

	private String title="";
	
	private Long capacity=0L;
	private Long uploadCapacity=0L;
	private String capacities="";
	private String uploadCapacities="";
	private String activityState="";
	private String wifiScan="";
	
	private Integer type=0;
	private Long typeTicks[]=new Long[]{0L,0L,0L,0L};
	
	private Boolean managed=false;
	private Boolean created=false;
	private Boolean captive=false;
	
	private Integer wifiRssi=0;
	private Integer wifiEncoding=0;
	private Integer cellRssi=0;
	private String cellEncoding="";

	private Long buyPolicy=0L;
	private Float buyPrice=0f;
	private String buyTag="";
	private Long sellPolicy=0L;
	private Float sellPrice=0f;
	private String sellTag="";

	private Long maxSeconds=0L;
	private Long maxBytes=0L;

	private Long startTime=0L;
	private Long updateTime=0L;
	
	private Long finishedCount=0L;
	
	private Long lastReportTicks=0L;
	private Long sendFinalTicks=0L;
	
	Long retryDelay=30L * 1000L;
	Boolean sending=false;

	private Long maxAge=600000L;


	public TransactionState(AppManager a) {
		
		app=a;
		ticksState=new SignalThresholdSettings(app);
		tracker=new DisconnectSettings(app);
		scanState=new BlacklistSettings(app);

		lastReportTicks=Clock.getCurrentTime();

	}

	
	
	public SignalThresholdSettings getTicksState() {
		return ticksState;
	}
	
	
	public DisconnectSettings getTracker() {
		return tracker;
	}
	
	
	public BlacklistSettings getScanState() {
		return scanState;
	}
	
	
	public void load() {
		
		ticksState.loadSettings();
		
		tracker.loadFromStore();
		scanState.loadFromStore();
		
		certainty=app.getPreferences().getInt("TransactionsCertainty",0);
		preapprovedId=app.getPreferences().getLong("TransactionsPreapprovedId",0L);
		traderTag=app.getPreferences().getString("TransactionsTraderTag","");
		
		bssid=app.getPreferences().getString("XTransactionsBSSID","",true);
		ssid=app.getPreferences().getString("XTransactionsSSID","",true);
		phase=app.getPreferences().getInt("TransactionsPhase",0);
		connect=app.getPreferences().getInt("TransactionsConnect",0);
		security=app.getPreferences().getString("TransactionsSecurity","Open");
		access=app.getPreferences().getInt("TransactionsAccess",0);
		screen=app.getPreferences().getInt("TransactionsScreen",0);
		vpn=app.getPreferences().getInt("TransactionsVpn",0);
		vpnParams=app.getPreferences().getString("TransactionsVpnParams","");
		radioManagement=app.getPreferences().getInt("TransactionsRadioManagement",0);
		roaming=app.getPreferences().getInt("TransactionsRoaming",0);
		title=app.getPreferences().getString("TransactionsTitle","");
		capacity=app.getPreferences().getLong("TransactionsCapacity",0L);
		uploadCapacity=app.getPreferences().getLong("TransactionsUploadCapacity",0L);
		capacities=app.getPreferences().getString("TransactionsCapacities","");
		uploadCapacities=app.getPreferences().getString("TransactionsUploadCapacities","");
		activityState=app.getPreferences().getString("TransactionsActivityState","");
		wifiScan=app.getPreferences().getString("TransactionsWifiScan","");
		type=app.getPreferences().getInt("TransactionsType",0);
		managed=app.getPreferences().getBoolean("TransactionsManaged",false);
		created=app.getPreferences().getBoolean("TransactionsCreated",false);
		captive=app.getPreferences().getBoolean("TransactionsCaptive",false);
		
		wifiRssi=app.getPreferences().getInt("TransactionsWifiRSSI",0);
		wifiEncoding=app.getPreferences().getInt("TransactionsWifiEncoding",0);
		cellRssi=app.getPreferences().getInt("TransactionsCellRSSI",0);
		cellEncoding=app.getPreferences().getString("TransactionsCellEncoding","");

		buyPolicy=app.getPreferences().getLong("TransactionsBuyPolicy",0L);
		buyPrice=app.getPreferences().getFloat("TransactionsBuyPrice",0f);
		buyTag=app.getPreferences().getString("TransactionsBuyTag","");
		sellPolicy=app.getPreferences().getLong("TransactionsSellPolicy",0L);
		sellPrice=app.getPreferences().getFloat("TransactionsSellPrice",0f);
		sellTag=app.getPreferences().getString("TransactionsSellTag","");

		maxSeconds=app.getPreferences().getLong("TransactionsMaxSeconds",0L);
		maxBytes=app.getPreferences().getLong("TransactionsMaxBytes",0L);
		
		sendFinalTicks=app.getPreferences().getLong("SendFinalTransactionsTicks",0L);
		
		loadConnectTicks();
		loadTypeTicks();
		
	}

	
	public void loadConnectTicks() {
		
		try {
			
			connectTicks=new Long[4];
			
			String ticksCsv=app.getPreferences().getString("TransactionsWasConnectTicks","0,0,0,0");
			String[] ticks=ticksCsv.split(",");
			
			Integer i=0;
			for (String tick : ticks) {
				connectTicks[i]=Long.parseLong(tick);
				i++;
			}
			
		} catch (Exception e) { 
			Logger.error(e); 
		}
	}

	
	public void loadTypeTicks() {
		
		try {
			
			typeTicks=new Long[4];
			
			String ticksCsv=app.getPreferences().getString("TransactionsWasTypeTicks","0,0,0,0");
			String[] ticks=ticksCsv.split(",");
			
			Integer i=0;
			for (String tick : ticks) {
				typeTicks[i]=Long.parseLong(tick);
				i++;
			}
			
		} catch (Exception e) { 
			Logger.error(e); 
		}
	}
	
	
	public void setCertainty(Integer value) {
		
		if (!certainty.equals(value)) {
			
			Logger.info("Transaction certainty: " + value.toString());
			certainty=value;
			
			app.getPreferences().putInt("TransactionsCertainty",certainty);
			app.getPreferences().commit();
		}
	}
	

	public void setPreapprovedId(Long value) {
		
		if (!preapprovedId.equals(value)) {
			
			Logger.info("Transaction preapproved: " + value.toString());
			preapprovedId=value;
			
			app.getPreferences().putLong("TransactionsPreapprovedId",preapprovedId);
			app.getPreferences().commit();
		}
	}


	public void setTraderTag(String value) {
		
		if (!traderTag.equals(value)) {
			
			Logger.info("Transaction trader: " + (value.length() > 0 ? value : "none"));
			traderTag=value;
			
			app.getPreferences().putString("TransactionsTraderTag",traderTag);
			app.getPreferences().commit();
		}
	}

	
	public Integer getCertainty() {
		return certainty;
	}
	
	
	public ConnectionInfo findPreapprovedTransaction() {
		
		ConnectionInfo result=app.getCallStats().getPreapprovedById(preapprovedId);
		
		if (result==null) {
			
			result=app.getCallStats().findPreapproved(bssid,ssid,app.getPerformanceMonitor().getLatitude(),app.getPerformanceMonitor().getLongitude(),app.getPerformanceMonitor().getAccuracy());
			if (result!=null) {
				if (result.flags>=Constants.RESULT_NEAR) {
					
					if (!preapprovedId.equals(result.passId)) {
						
						Logger.info("Transaction preapproved updated: " + result.passId.toString());
						
						preapprovedId=result.passId;
						app.getPreferences().putLong("TransactionsPreapprovedId",preapprovedId);
						app.getPreferences().commit();
					}
				} else {
					result=null;				
				}
			}
		}

		return result;
	}


	public Boolean isPreapproved() {
		return findPreapprovedTransaction()!=null;
	}


	public Trader getTrader() {
		
		Trader result=app.getCalendarSamples().getTrader(traderTag);
		return result;
	}
	
	
	public void setBssidAndSsid(String bssidValue, String ssidValue) {
		
		if (!bssid.equals(bssidValue) || !ssid.equals(ssidValue)) {
			
			bssid=bssidValue;
			ssid=ssidValue;
			
			app.getPreferences().putString("XTransactionsBSSID",bssid,true);
			app.getPreferences().putString("XTransactionsSSID",ssid,true);
			app.getPreferences().commit();
		}
	}

	
	public String getSsid() {
		return ssid;
	}
	
	
	public Integer getPhase() {
		return phase;
	}
	
	
	public void setPhase(Integer value) {
		
		if (!phase.equals(value)) {
			
			phase=value;
			
			app.getPreferences().putInt("TransactionsPhase",phase);
			app.getPreferences().commit();
		}
	}

	
	public Integer getConnect() {
		return connect;
	}

	
	public void setConnect(Integer value) {
		
		if (!connect.equals(value)) {

			connect=value;
			
			if (connect>=0 && connect<connectTicks.length) {
				connectTicks[connect]=0L;
			}
			
			app.getPreferences().putString("TransactionsWasConnectTicks",(connectTicks[0] + "," + connectTicks[1] + "," + connectTicks[2] + "," + connectTicks[3]));
			app.getPreferences().putInt("TransactionsConnect",connect);
			app.getPreferences().commit();
		}
	}
	

	public Boolean isConnectedWithin(Integer value, Long timeoutTicks) {
		
		Boolean result=false;
		
		if (bssid.length() > 0 && connect.equals(value)) {
			result=true;
		} else if (value>=0 && value<connectTicks.length && connectTicks[value]>=Clock.getCurrentTime() - timeoutTicks) {
			result=true;
		}

		return result;
	}

	
	public Long getConnectTicks(Integer connect) {
		
		Long result=0L;

		if (connect>=0 && connect<connectTicks.length) {
			result=connectTicks[connect];
		}

		return result;
	}
	
	
	public void setSecurity(String value) {
		
		if (!security.equals(value)) {

			security=value;
			
			app.getPreferences().putString("TransactionsSecurity",security);
			app.getPreferences().commit();
		}
	}
	

	public Integer getAccess() {
		return access;
	}
	

	public void setAccess(Integer value) {
		
		// Values of 3 and above mark access on a secured network
		if (value<3 && access>=3) {			
			value+=3;
		} else if (value<3 && security.length()>0 && !security.equalsIgnoreCase("Open")) {			
			value+=3;
		}

		if (!access.equals(value)) {

			access=value;
			
			app.getPreferences().putInt("TransactionsAccess",access);
			app.getPreferences().commit();
		}
	}
	

	public void setScreen(Integer value) {
		
		if (value<0) {
			
			Boolean cached=app.getHistoryTracker().isScreenOn();
			if (cached) {
				
				Boolean isValidated=app.getSystemInfo().isForeground();
				if (isValidated) {
					value=2;
				} else {
					value=1;
				}
			} else {
				value=0;
			}
		}
		
		if (!screen.equals(value)) {

			screen=value;
			
			app.getPreferences().putInt("TransactionsScreen",screen);
			app.getPreferences().commit();
		}
	}
	

	public String getVpnParams() {
		return vpnParams;
	}


	public void setVpn(Integer value) {
		
		if (!vpn.equals(value)) {

			vpn=value;

			app.getPreferences().putInt("TransactionsVpn",vpn);
			app.getPreferences().commit();
		}
	}


	public void setVpnParams(String value) {
		
		if (!vpnParams.equals(value)) {

			vpnParams=value;
			
			app.getPreferences().putString("TransactionsVpnParams",vpnParams);
			app.getPreferences().commit();
		}
	}
	

	public void setRadioManagement(Integer value) {
		
		if (!radioManagement.equals(value)) {

			radioManagement=value;
			
			app.getPreferences().putInt("TransactionsRadioManagement",radioManagement);
			app.getPreferences().commit();
		}
	}
	

	public void setRoaming(Integer value) {
		
		if (value<0) {
			if (app.getSensorCollector().isRoaming()) {
				value=1;
			} else {
				value=0;
			}
		}
		
		if (!roaming.equals(value)) {

			roaming=value;
			
			app.getPreferences().putInt("TransactionsRoaming",roaming);
			app.getPreferences().commit();
		}
	}

	
	public String getTitle() {
		return title;
	}


	public void setTitle(String value) {
		
		if (!title.equals(value)) {

			title=value;
			
			app.getPreferences().putString("TransactionsTitle",title);
			app.getPreferences().commit();
		}
	}

	
	public Long getCapacity() {
		return capacity;
	}


	public Long getUploadCapacity() {
		return uploadCapacity;
	}


	public void setCapacity(Long value) {
		
		if (!capacity.equals(value)) {

			capacity=value;
			
			app.getPreferences().putLong("TransactionsCapacity",capacity);
			app.getPreferences().commit();
		}
	}


	public void setUploadCapacity(Long value) {
		
		if (!uploadCapacity.equals(value)) {

			uploadCapacity=value;
			
			app.getPreferences().putLong("TransactionsUploadCapacity",uploadCapacity);
			app.getPreferences().commit();
		}
	}
	

	public void appendCapacity(Long value) {
		
		// Number of commas, i.e. entries already stored minus one
		Integer counter=capacities.length() - capacities.replace(",","").length();
		if (counter<app.getAlarmScheduler().getInt(175)-1) {

			String newCapacities=capacities + (capacities.length()>0 ? "," : "") + value.toString();
			setCapacities(newCapacities);
		}
	}


	public void appendUploadCapacity(Long value) {
		
		Integer counter=uploadCapacities.length() - uploadCapacities.replace(",","").length();
		if (counter<app.getAlarmScheduler().getInt(175)-1) {

			String newUploadCapacities=uploadCapacities + (uploadCapacities.length()>0 ? "," : "") + value.toString();
			setUploadCapacities(newUploadCapacities);
		}
	}


	public void setCapacities(String value) {
		
		if (!capacities.equals(value)) {

			capacities=value;
			
			app.getPreferences().putString("TransactionsCapacities",capacities);
			app.getPreferences().commit();
		}
	}


	public void setUploadCapacities(String value) {
		
		if (!uploadCapacities.equals(value)) {

			uploadCapacities=value;
			
			app.getPreferences().putString("TransactionsUploadCapacities",uploadCapacities);
			app.getPreferences().commit();
		}
	}


	public void setActivityState(String value) {
		
		if (!activityState.equals(value)) {

			activityState=value;
			
			app.getPreferences().putString("TransactionsActivityState",activityState);
			app.getPreferences().commit();
		}
	}

	
	public void setWifiScanResults(ArrayList scanResults) {
		
		String newWifiScan="";
		
		Iterator i=scanResults.iterator();
		while (i.hasNext()) {
			
			RememberedNetwork sr=(RememberedNetwork)i.next();
			
			newWifiScan+=(newWifiScan.length()>0 ? "," : "");
			newWifiScan+="{";
			newWifiScan+="\"bid\"" + ":" + "\"" + escapeJson(sr.bssid) + "\"";			
			newWifiScan+="," + "\"sid\"" + ":" + "\"" + escapeJson(sr.ssid) + "\"";			
			newWifiScan+="," + "\"dbm\"" + ":" + sr.level.toString();			
			newWifiScan+="," + "\"sec\"" + ":" + "\"" +  escapeJson(sr.security) + "\"";			
			newWifiScan+="," + "\"chn\"" + ":" + sr.channel.toString(); 
			newWifiScan+="}";
		}
		
		setWifiScan(newWifiScan);
	}


	// Escapes backslashes and quotes for use inside a JSON string value
	private static String escapeJson(String value) {
		
		if (value==null) {
			return null;
		}
		
		return value.replace("\\","\\\\").replace("\"","\\\"");
	}
	

	public void setWifiScan(String value) {
		
		if (!wifiScan.equals(value)) {

			wifiScan=value;
			
			app.getPreferences().putString("TransactionsWifiScan",wifiScan);
			app.getPreferences().commit();
		}
	}

	
	public void updateQuality(Integer wifiRssiValue, Integer wifiEncodingValue, Integer cellRssiValue, String cellEncodingValue) {
		
		if (wifiRssi==0 || wifiRssi<-100 || wifiEncoding<=0 || cellRssi==0 || cellEncoding.length()==0) {
			
			if (wifiRssi==0 || wifiRssi<-100) wifiRssi=wifiRssiValue;
			if (wifiEncoding<=0) wifiEncoding=wifiEncodingValue;

			if (cellRssi==0) cellRssi=cellRssiValue;
			if (cellEncoding.length()==0) cellEncoding=cellEncodingValue;

			app.getPreferences().putInt("TransactionsWifiRSSI",wifiRssi);
			app.getPreferences().putInt("TransactionsWifiEncoding",wifiEncoding);
			
			app.getPreferences().putInt("TransactionsCellRSSI",cellRssi);
			app.getPreferences().putString("TransactionsCellEncoding",cellEncoding);
			
			app.getPreferences().commit();
			
			Logger.info("Quality: wifi " + wifiRssi.toString() + " dBm, " + wifiEncoding.toString() + ", cell " + cellRssi.toString() + " dBm, " + cellEncoding);
		}
	}

	
	public Integer getType() {
		return type;
	}

	
	public void setType(Integer value) {
		
		if (!type.equals(value)) {

			type=value;
			
			if (type>=0 && type<typeTicks.length) {
				typeTicks[type]=0L;
			}

			app.getPreferences().putString("TransactionsWasTypeTicks",(typeTicks[0] + "," + typeTicks[1] + "," + typeTicks[2] + "," + typeTicks[3]));
			app.getPreferences().putInt("TransactionsType",type);
			app.getPreferences().commit();
		}
	}
	

	public Boolean isTypeWithin(Integer value, Long timeoutTicks) {
		
		Boolean result=false;
		
		if (bssid.length() > 0 && type.equals(value)) {
			result=true;
		} else if (value>=0 && value<typeTicks.length && typeTicks[value]>=Clock.getCurrentTime() - timeoutTicks) {
			result=true;
		}

		return result;
	}


	public Long getTypeTicks(Integer type) {
		
		Long result=0L;

		if (type>=0 && type<typeTicks.length) {
			result=typeTicks[type];
		}

		return result;
	}
	
	
	public Boolean isManaged() {
		return managed;
	}
	
	
	public void setManaged(Boolean value) {
		
		if (!managed.equals(value)) {

			managed=value;
			
			app.getPreferences().putBoolean("TransactionsManaged",managed);
			app.getPreferences().commit();
		}
	}

	
	public Boolean isCreated() {
		return created;
	}
	
	
	public void setCreated(Boolean value) {
		
		if (!created.equals(value)) {

			created=value;
			
			app.getPreferences().putBoolean("TransactionsCreated",created);
			app.getPreferences().commit();
		}
	}


	public void setCaptive(Boolean value) {
		
		if (!captive.equals(value)) {

			captive=value;
			
			app.getPreferences().putBoolean("TransactionsCaptive",captive);
			app.getPreferences().commit();
		}
	}


	public Float getBuyPrice() {
		return buyPrice;
	}


	public String getBuyTag() {
		return buyTag;
	}


	public Float getSellPrice() {
		return sellPrice;
	}


	public String getSellTag() {
		return sellTag;
	}

	
	public void setPurchaseTerms(Long buyPolicyValue, Float buyPriceValue, String buyTagValue, Long sellPolicyValue, Float sellPriceValue, String sellTagValue) {

		if (!buyPolicy.equals(buyPolicyValue) || !buyPrice.equals(buyPriceValue) || !buyTag.equals(buyTagValue) || 
				!sellPolicy.equals(sellPolicyValue) || !sellPrice.equals(sellPriceValue) || !sellTag.equals(sellTagValue)) {

			buyPolicy=buyPolicyValue;
			buyPrice=buyPriceValue;
			buyTag=buyTagValue;

			sellPolicy=sellPolicyValue;
			sellPrice=sellPriceValue;
			sellTag=sellTagValue;

			app.getPreferences().putLong("TransactionsBuyPolicy",buyPolicy);
			app.getPreferences().putFloat("TransactionsBuyPrice",buyPrice);
			app.getPreferences().putString("TransactionsBuyTag",buyTag);

			app.getPreferences().putLong("TransactionsSellPolicy",sellPolicy);
			app.getPreferences().putFloat("TransactionsSellPrice",sellPrice);
			app.getPreferences().putString("TransactionsSellTag",sellTag);

			app.getPreferences().commit();
		}
	}


	public Long getMaxSeconds() {
		return maxSeconds;
	}


	public Long getMaxBytes() {
		return maxBytes;
	}

	
	public void setLimits(Long maxSecondsValue, Long maxBytesValue) {
		
		if (!maxSeconds.equals(maxSecondsValue) || !maxBytes.equals(maxBytesValue)) {
			
			maxSeconds=maxSecondsValue;
			maxBytes=maxBytesValue;
			
			app.getPreferences().putLong("TransactionsMaxSeconds",maxSeconds);
			app.getPreferences().putLong("TransactionsMaxBytes",maxBytes);
			app.getPreferences().commit();
		}
	}

	
	public void recordTransaction(String bssidValue, String ssidValue, Long startValue, Long updateValue, Long finishedValue, Boolean purchaseValue, Double xValue, Double yValue, Long startSizeValue, String accountName, Integer startHourValue, Integer startMinuteValue, Integer intervalMinutesValue, Long scheduledValue, String labelValue) {
		
		try {
			
			LockManager.acquire(LockKind.TRANSACTIONS);
			
			if (ssidValue.length()==0) {
				return;
			}
			
			if (bssid.length()>0) {
				
				if (connect>=0 && connect<connectTicks.length) {
					connectTicks[connect]=Clock.getCurrentTime();
				}
				if (type>=0 && type<typeTicks.length) {
					typeTicks[type]=Clock.getCurrentTime();
				}

				app.getPreferences().putString("TransactionsWasConnectTicks",(connectTicks[0] + "," + connectTicks[1] + "," + connectTicks[2] + "," + connectTicks[3]));
				app.getPreferences().putString("TransactionsWasTypeTicks",(typeTicks[0] + "," + typeTicks[1] + "," + typeTicks[2] + "," + typeTicks[3]));
				app.getPreferences().commit();
			}
			
			if (!bssid.equalsIgnoreCase(bssidValue) || !ssid.equalsIgnoreCase(ssidValue)) {
				
				setBssidAndSsid(bssidValue,ssidValue);
			}
			
			startTime=startValue;
			updateTime=Clock.getCurrentTime();

			IssueRecord transaction=app.getCalendarStats().createVisitedInput();
			
			transaction.name=bssidValue;
			transaction.title=ssidValue;
			
			transaction.createdAt=startValue;
			transaction.updatedAt=updateValue;
			transaction.dueAt=finishedValue;
			
			transaction.flagged=purchaseValue;
			transaction.latitude=xValue;
			transaction.longitude=yValue;
			
			transaction.sizeBytes=startSizeValue;
			transaction.category=accountName;

			transaction.priority=phase;
			transaction.severity=connect;

			transaction.status=security;
			transaction.assigneeId=access;

			transaction.reporterId=screen;
			transaction.retryCount=vpn;

			transaction.reopenCount=radioManagement;
			transaction.commentCount=roaming;

			transaction.resolution=title;

			transaction.startHour=startHourValue;
			transaction.endHour=startMinuteValue;

			transaction.rating=intervalMinutesValue;
			transaction.startedAt=capacity;
			transaction.closedAt=uploadCapacity;

			transaction.reference=capacities;
			transaction.contactEmail=uploadCapacities;

			transaction.location=activityState;
			transaction.department=wifiScan;

			transaction.attachmentCount=wifiRssi;
			transaction.watcherCount=wifiEncoding;
			transaction.levelCode=cellRssi;
			transaction.source=cellEncoding;

			transaction.lastSeenAt=buyPolicy;
			transaction.score=buyPrice;
			transaction.summary=buyTag;

			transaction.parentIssueId=sellPolicy;
			transaction.weight=sellPrice;
			transaction.tags=sellTag;

			transaction.expiresAt=scheduledValue;
			transaction.notes=(labelValue.length() > 0 ? labelValue : app.getSensorCollector().getOperatorName());
			
			app.getCalendarStats().addVisited2(transaction);
			
		} finally {
			LockManager.release(LockKind.TRANSACTIONS);
		}
	}


	public Long getStartTime() {
		return startTime;
	}


	public Long getUpdateTime() {
		return updateTime;
	}
	
	
	private Long getUploadedBytes(String cluster, String site) {
		
		Long result=0L;
		
		SiteRecord g=app.getCalendarStats().formatText(cluster,site);
		if (g!=null && g.photos.size()>0 && !((TransactionRecord)g.photos.get(0)).hidden && ((TransactionRecord)g.photos.get(0)).state==0) {
			result=(((TransactionRecord)g.photos.get(0)).bytesTo - ((TransactionRecord)g.photos.get(0)).bytesFrom);
		}

		return result;
	}


	private Long getDownloadedTicks(String cluster, String site) {
		
		Long result=0L;
		
		SiteRecord g=app.getCalendarStats().formatText(cluster,site);
		if (g!=null && g.photos.size()>0 && !((TransactionRecord)g.photos.get(0)).hidden && ((TransactionRecord)g.photos.get(0)).state==0) {
			result=(((TransactionRecord)g.photos.get(0)).endTime - ((TransactionRecord)g.photos.get(0)).startTime);
		}

		return result;
	}


	public Long getTotalBytes() {
		return sumBytes(app.getApprovalResult().getBssid(),app.getApprovalResult().getSsid());
	}

	
	public Long sumBytes(String cluster, String site) {
		
		Long result=0L;		
		
		try {
			
			LinkedHashMap groups=app.getCalendarStats().getVisiteds();
			
			Long discardUntil=0L;

			Iterator i=groups.values().iterator();
			while (i.hasNext()) {
				
				SiteRecord g=(SiteRecord)i.next();
				if (g.region.equalsIgnoreCase(site)) {
					
					for (TransactionRecord p : (ArrayList<TransactionRecord>)g.photos) {
						if (p.state==1) {
							
							// Records of kind 18 are summed; any other non-zero kind ends the run
							Long typeCode=p.disassociate % 100;
							if (typeCode==18) {
								
								result+=(p.bytesTo - p.bytesFrom);
								discardUntil=p.endTime;
								
							} else if (typeCode>0) {
								break;
							}
						}
					}

				} else if (g.photos.size()>0 && ((TransactionRecord)g.photos.get(0)).endTime>discardUntil) {
					result=0L;
				}
			}
			
		} catch (Exception e) {
			Logger.error(e);
		}

		result+=getUploadedBytes(cluster,site);
		
		return result;
	}


	public Long getTotalTicks() {
		return sumTicks(app.getApprovalResult().getBssid(),app.getApprovalResult().getSsid());
	}
	

	public Long sumTicks(String cluster, String site) {
		
		Long result=0L;		
		
		try {
		
			LinkedHashMap groups=app.getCalendarStats().getVisiteds();
			
			Long discardUntil=0L;
			
			Iterator i=groups.values().iterator();
			while (i.hasNext()) {
				
				SiteRecord g=(SiteRecord)i.next();
				if (g.region.equalsIgnoreCase(site)) {
					
					for (TransactionRecord p : (ArrayList<TransactionRecord>)g.photos) {
						if (p!=null && p.state!=null && p.state==1) {
							
							Long typeCode=p.disassociate % 100;
							if (typeCode==18) {
								
								result+=(p.endTime - p.startTime);
								discardUntil=p.endTime;
								
							} else if (typeCode>0) {
								break;
							}
						}
					}

				} else if (g.photos.size()>0) {
					
					TransactionRecord p=(TransactionRecord)g.photos.get(0);
					if (p!=null && p.endTime!=null && p.endTime>discardUntil) {
						result=0L;
					}
				}
			}
			
		} catch (Exception e) {
			Logger.error(e);
		}
		
		result+=getDownloadedTicks(cluster,site);
		
		return result;
	}
	
	
	public void reset() {
		
		try {
		
			LockManager.acquire(LockKind.TRANSACTIONS);

			if (bssid.length()>0) {

				if (connect>=0 && connect<connectTicks.length) {
					connectTicks[connect]=Clock.getCurrentTime();
				}
				if (type>=0 && type<typeTicks.length) {
					typeTicks[type]=Clock.getCurrentTime();
				}

				app.getPreferences().putString("TransactionsWasConnectTicks",(connectTicks[0] + "," + connectTicks[1] + "," + connectTicks[2] + "," + connectTicks[3]));
				app.getPreferences().putString("TransactionsWasTypeTicks",(typeTicks[0] + "," + typeTicks[1] + "," + typeTicks[2] + "," + typeTicks[3]));
				app.getPreferences().commit();
			}
			
			bssid="";
			ssid="";
			phase=0;
			connect=0;
			security="Open";
			access=0;
			screen=0;
			vpn=0;
			vpnParams="";
			radioManagement=0;
			roaming=0;
			title="";
			capacity=0L;
			uploadCapacity=0L;
			capacities="";
			uploadCapacities="";
			activityState="";
			wifiScan="";
			type=0;
			managed=false;
			created=false;
			captive=false;
			wifiRssi=0;
			wifiEncoding=0;
			cellRssi=0;
			cellEncoding="";
			buyPolicy=0L;
			buyPrice=0f;
			buyTag="";
			sellPolicy=0L;
			sellPrice=0f;
			sellTag="";
			maxSeconds=0L;
			maxBytes=0L;
			
			certainty=Constants.RESULT_NONE;
			preapprovedId=0L;
			traderTag="";
			
			app.getPreferences().putString("XTransactionsBSSID",bssid,true);
			app.getPreferences().putString("XTransactionsSSID",ssid,true);
			app.getPreferences().putInt("TransactionsPhase",phase);
			app.getPreferences().putInt("TransactionsConnect",connect);
			app.getPreferences().putString("TransactionsSecurity",security);
			app.getPreferences().putInt("TransactionsAccess",access);
			app.getPreferences().putInt("TransactionsScreen",screen);
			app.getPreferences().putInt("TransactionsVpn",vpn);
			app.getPreferences().putString("TransactionsVpnParams",vpnParams);
			app.getPreferences().putInt("TransactionsRadioManagement",radioManagement);
			app.getPreferences().putInt("TransactionsRoaming",roaming);
			app.getPreferences().putString("TransactionsTitle",title);
			app.getPreferences().putLong("TransactionsCapacity",capacity);			
			app.getPreferences().putLong("TransactionsUploadCapacity",uploadCapacity);			
			app.getPreferences().putString("TransactionsCapacities",capacities);
			app.getPreferences().putString("TransactionsUploadCapacities",uploadCapacities);
			app.getPreferences().putString("TransactionsActivityState",activityState);
			app.getPreferences().putString("TransactionsWifiScan",wifiScan);
			app.getPreferences().putInt("TransactionsType",type);
			app.getPreferences().putBoolean("TransactionsManaged",managed);
			app.getPreferences().putBoolean("TransactionsCreated",created);
			app.getPreferences().putBoolean("TransactionsCaptive",captive);
			app.getPreferences().putInt("TransactionsWifiRSSI",wifiRssi);
			app.getPreferences().putInt("TransactionsWifiEncoding",wifiEncoding);
			app.getPreferences().putInt("TransactionsCellRSSI",cellRssi);
			app.getPreferences().putString("TransactionsCellEncoding",cellEncoding);
			app.getPreferences().putLong("TransactionsBuyPolicy",buyPolicy);
			app.getPreferences().putFloat("TransactionsBuyPrice",buyPrice);
			app.getPreferences().putString("TransactionsBuyTag",buyTag);
			app.getPreferences().putLong("TransactionsSellPolicy",sellPolicy);
			app.getPreferences().putFloat("TransactionsSellPrice",sellPrice);
			app.getPreferences().putString("TransactionsSellTag",sellTag);
			app.getPreferences().putLong("TransactionsMaxSeconds",maxSeconds);
			app.getPreferences().putLong("TransactionsMaxBytes",maxBytes);
			
			app.getPreferences().putInt("TransactionsCertainty",certainty);
			app.getPreferences().putLong("TransactionsPreapprovedId",preapprovedId);
			app.getPreferences().putString("TransactionsTraderTag",traderTag);
			
			app.getPreferences().commit();
			
			ticksState.resetSettings();
			
			tracker.resetValues();
			scanState.resetStrikes();
			
			startTime=0L;
			updateTime=0L;
			
		} finally {
			LockManager.release(LockKind.TRANSACTIONS);
		}
	}


	public Long getLastReportTicks() {
		return lastReportTicks;
	}


	public Long getSendFinalTicks() {
		return sendFinalTicks;
	}


	public void setLastReportTicks(Long value) {
		lastReportTicks=value;
	}
	

	public void setSendFinalTicks(Long value, Boolean force) {
		
		// Unless forced, update at most once every 8 hours
		if (force || sendFinalTicks<=Clock.getCurrentTime() - 28800000L) {
			
			sendFinalTicks=value;
			app.getPreferences().putLong("SendFinalTransactionsTicks",sendFinalTicks);
			app.getPreferences().commit();
		}
	}


	public void saveRecord(Boolean finishing, Long ticksNow, SiteRecord existingGroup, TransactionRecord group) {

		group.title=title;
		
		group.firstSample=app.getScanCache().getCurrentSample();
		group.lastSample=app.getScanCache().getCurrentSample();
		
		group.sampleCount=app.getScanCache().getSampleCount();
		group.sampleTotal=app.getScanCache().getSampleTotal();
		
		group.throughput=capacity;
		group.uploadThroughput=uploadCapacity;
		group.throughputs=capacities;
		group.uploadThroughputs=uploadCapacities;
		group.activityState=activityState;
		group.wifiScan=wifiScan;

		group.wifiRssi=wifiRssi;
		group.wifiEncoding=wifiEncoding;
		group.cellRssi=cellRssi;
		group.cellEncoding=cellEncoding;
		
		app.getCalendarStats().saveRecord(finishing, ticksNow, bssid, ssid, existingGroup, group);
	}


	public void startSending() {
		
		try {
			
			sending=true;
			
			TransactionSendTask task=new TransactionSendTask(this);
			task.execute(new Void[0]);
			
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	
	public void clearAll() {
		
		LinkedHashMap groups=app.getCalendarStats().getVisiteds();
		
		Iterator i=groups.values().iterator();
		while (i.hasNext()) {
			for (TransactionRecord p : (ArrayList<TransactionRecord>)((SiteRecord)i.next()).photos) {
				if (!p.hidden) {
					app.getCalendarStats().markTransactionHidden(p.recordId);
				}
			}
		}

		finishedCount=0L;
		app.getApprovalManager().refresh();
	}


	public Boolean shouldSend() {

		if (capacity==0L && getTotalTicks()<maxAge) {
			
			if (isManaged()) {
				
				return true;
				
			} else {
				
				ConnectionInfo n=app.getApprovalResult().getCurrent();
				if (n!=null) {
					
					if (n.priority==Constants.TYPE_LEARNED) {
						return true;
					} else if (n.priority==Constants.TYPE_IMPORTED && app.getAlarmScheduler().getBoolean(173)) {
						return true;
					}
				}
				
				if (getType()==2 && app.getAlarmScheduler().getBoolean(173)) {
					return true;
				
				} else if (getType()==0 && app.getAlarmScheduler().getBoolean(178)) {
					return true;
				}
			}
		}
		
		return false;
	}


	public String buildSummary() {
		
		String result="";
		
		ArrayList records=new ArrayList();
		LinkedHashMap groups=app.getCalendarStats().getVisiteds();
		
		Iterator i=groups.values().iterator();
		while (i.hasNext()) {
			for (TransactionRecord p : (ArrayList<TransactionRecord>)((SiteRecord)i.next()).photos) {
				records.add(p);
			}
		}

		Collections.sort(records,new TransactionComparator(this));
		
		i=records.iterator();
		while (i.hasNext()) {
			
			try {
			
				TransactionRecord p=(TransactionRecord)i.next();
				
				SiteRecord g=(SiteRecord)groups.get(p.visitedId);
				
				result+=(result.length()>0 ? "\r\n" : "") + (p.disassociate==0 ? "+" : "-") + " " + FormatUtil.longToString(p.startTime/1000L);
				result+="  \"" + g.region + "\"" + FormatUtil.spaces(30 - g.region.length());
				
				String location=FormatUtil.formatDecimal(g.latitude,6) + "," + FormatUtil.formatDecimal(g.longitude,6);
				result+=" " + location + FormatUtil.spaces(23 - location.length());

				String startTime=FormatUtil.formatDateTime(p.startTime,false);
				result+=" " + startTime + FormatUtil.spaces(18 - startTime.length());

				String timeSpan=FormatUtil.formatTimeSpan(p.endTime - p.startTime,false);
				result+=" " + FormatUtil.spaces(15 - timeSpan.length()) + timeSpan + " ";
				
				String dataVolume=FormatUtil.formatKilobyteSize(p.bytesTo - p.bytesFrom,1);
				result+=" " + FormatUtil.spaces(9 - dataVolume.length()) + dataVolume + " ";
				
				String label=p.disassociate.toString();
				result+=" " + label + FormatUtil.spaces(8 - label.length());

				if (p.firstLabel.length()>0 || p.secondLabel.length()>0) {

					result+=" " + p.firstLabel + " " + String.format("%.3f",p.firstValue).replace(".000","") + " " + p.firstCount.toString()
							+ ", " + p.secondLabel + " " + String.format("%.3f",p.secondValue).replace(".000","") + " " + p.secondCount.toString();
				}
				
			} catch (Exception e) {}
		}
		
		return result;
	}
}
