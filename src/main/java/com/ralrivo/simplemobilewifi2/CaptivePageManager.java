package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

/** Records the captive portal pages loaded while signing in */
public class CaptivePageManager {

	// owner
	final AppManager app;

	// recorded pages, oldest first
	private ArrayList<String[]> pages = new ArrayList<String[]>();

	// constructor
	public CaptivePageManager(AppManager app) {
		this.app = app;
	}

	/** Records a page: label, url loaded, post parameters, url reached, its header and body */
	public synchronized void addPage(String label, String url, String postParams, String finalUrl, String responseHeader, String body) {
		CaptiveManager.appendLog("Page " + label + ": " + CaptiveManager.describeCached(url) + (finalUrl.length() > 0 && !finalUrl.equals(url) ? " -> " + CaptiveManager.describeCached(finalUrl) : "") + " (" + body.length() + " chars)");
		pages.add(new String[] { label, url, postParams, finalUrl, responseHeader, body });
		if (pages.size() > 20) pages.remove(0);
	}
}
