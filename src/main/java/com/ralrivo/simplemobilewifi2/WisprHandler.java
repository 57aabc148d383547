/*
 * Follows the WISPr exchange that a captive portal embeds in its pages, logging in with the given
 * credentials and following the gateway's redirect, proxy and poll messages. handlePortalPage
 * starts processWisprMessage, which takes the WISPAccessGatewayParam block from the page, chooses
 * an action by MessageType and ResponseCode, fetches the next page through the data uploader and
 * calls itself on the result. A retry budget taken from HttpPostClient.getMaxRetries falls by one
 * for each follow-up request, and the chain ends when it reaches zero. Pages without the block are
 * searched for a meta refresh, and the gatewayFound flag, kept across calls until reset, decides
 * whether the user is told that no gateway was found.
 */
package com.ralrivo.simplemobilewifi2;

import java.net.URLEncoder;
import java.util.ArrayList;

// This class reacts to a captive portal in order to handle WISPr messages.
public class WisprHandler {
	// Class variables
	private AppManager controller = null;
	/**
	 * Set once any page in a chain carries a gateway block and not cleared by processWisprMessage,
	 * so a later page without the block, such as a success page, does not raise the not-found
	 * message.
	 */
	private Boolean gatewayFound = false;
	
	// Define class
	public WisprHandler(AppManager appController) {
		controller = appController;
	}
	
	// Reset variables
	public void reset() {
		// Call this before handling a new portal; otherwise a gateway found earlier keeps
		// suppressing the not-found message.
		gatewayFound = false;
	}
	
	// Handle portal page
	public void handlePortalPage(String pageUrl, String pageHtml, String username, String password, String appendparams) {
		// Get lowercase page
		String pageHtmlLower = pageHtml.toLowerCase();
		
		controller.getCacheStore();
		
		// Parse WISPr message
		processWisprMessage(pageUrl, pageHtml, pageHtmlLower, username, password, appendparams, HttpPostClient.getMaxRetries());
	}
	
	// Parse and react to a WISPr message
	private void processWisprMessage(String pageUrl, String pageHtml, String pageHtmlLower, String username, String password, String appendparams, Integer redirectsLeft) {
		// Get dependencies
		TemplateParser parser = controller.getDataUploader().getTemplateParser();
		// These are fetched on every step; the page manager records each follow-up page and the
		// helper collects the text report.
		CaptivePageManager pageMgr = controller.getDataUploader().getCaptivePageManager();
		CaptivePortalHelper cphelper = controller.getDataUploader().getCaptivePortalHelper();
		
		// Find the WISPr gateway block
		String wisprContent = parser.extractFirst(pageHtml, pageHtmlLower, "WISPAccessGatewayParam");
		// Each extract call takes the text together with its lowercased copy, so every fetched
		// page below gets a fresh lowercase copy before recursion.
		String wisprContentLower = wisprContent.toLowerCase();
		// An empty result means the page has no gateway block, and that case goes to the meta
		// refresh search at the end.
		if(wisprContent.length() > 0) {			
			// Get values
			gatewayFound = true;
			String MessageType = parser.extractText(wisprContent, wisprContentLower, "MessageType");
			MessageType = parser.decodeEntities(MessageType);
			String ResponseCode = parser.extractText(wisprContent, wisprContentLower, "ResponseCode");
			ResponseCode = parser.decodeEntities(ResponseCode);
			// Types are compared by their first three characters, so a MessageType such as "1001"
			// is handled as "100".
			if(MessageType.length() > 3) MessageType = MessageType.substring(0, 3);
			
			// Determine which message to handle
			if(MessageType.equals("100")) {		// Redirect Message
				// Log
				CaptiveManager.appendLog("Wispr: Redirect Message");
				// Each branch appends its report only after its request and any recursion have
				// returned, so reports from deeper steps appear first.
				String cpreport = "Redirect Message:";
				cpreport += "\nUsername " + username;
				// Only the presence of a password is shown, as a fixed mask.
				cpreport += "\nPassword " + (password.length() > 0 ? "********" : "");
				
				// Handle only if success
				if(ResponseCode.equals("0")) {
					// The budget is a local copy, so decrementing it changes only what is passed
					// to the next recursive call; starting from 3, a chain makes at most three
					// follow-up requests.
					if(redirectsLeft > 0) {
						// Reduce number of retries
						redirectsLeft--;
						
						// Parse message attributes
						parser.decodeEntities(parser.extractText(wisprContent, wisprContentLower, "AccessProcedure"));
						parser.decodeEntities(parser.extractText(wisprContent, wisprContentLower, "AccessLocation"));
						parser.decodeEntities(parser.extractText(wisprContent, wisprContentLower, "LocationName"));
						String LoginURL = parser.extractText(wisprContent, wisprContentLower, "LoginURL");
						LoginURL = parser.decodeEntities(LoginURL);
						
						// Generate user name and password
						String UserNameParams = "button=Login" + "&UserName=";
						try {
							UserNameParams += URLEncoder.encode(username, "UTF-8");
						} catch(Exception ee) {}
						String PasswordParams = "&Password=";					
						try {
							PasswordParams += URLEncoder.encode(password, "UTF-8");
						} catch(Exception ee) {}
						
						// Generate user parameters string
						String otherParams = "&FNAME=0" + "&OriginatingServer=";
						try {
							otherParams += URLEncoder.encode(controller.getDataUploader().getOriginatingServer(), "UTF-8");
						} catch(Exception ee) {}
						// appendparams is added without encoding, so callers must pass it already
						// in key=value form joined by "&".
						if(appendparams.length() > 0) otherParams += "&" + appendparams;
						String paramSigner = "?";
						if(LoginURL.indexOf("?") > 0) paramSigner = "&";
						String loginparams = UserNameParams + PasswordParams + otherParams;
						
						// Get response
						CaptiveManager.appendLog("Wispr: Login to " + LoginURL + " " + CaptiveManager.describeCached(loginparams));
						cpreport += "\nLogin to " + LoginURL;						
						// After the credentials are posted, the final URL after redirects and its
						// response header are looked up in the cache store, then used for
						// inspection and for the page record.
						String discoveredCap = controller.getDataUploader().postRequest(LoginURL, loginparams, -1);						
						String discoveredCapLower = discoveredCap.toLowerCase();						
						String resolvedLoginUrl = controller.getCacheStore().resolveRedirect(LoginURL);
						String redirectHeader = controller.getCacheStore().getResponseHeader(resolvedLoginUrl);
						controller.getDataUploader().inspectResponse(discoveredCap, resolvedLoginUrl, redirectHeader);						
						pageMgr.addPage("WisprRedirect", LoginURL, loginparams, resolvedLoginUrl, redirectHeader, discoveredCap);						
						
						// Recursion
						processWisprMessage(pageUrl, discoveredCap, discoveredCapLower, username, password, appendparams, redirectsLeft);						
					} else {
						CaptiveManager.appendLog("Wispr: Too many redirects");
					}
				} else {
					CaptiveManager.appendLog("Wispr: Response code " + ResponseCode);
				}
				cphelper.appendLine(cpreport);
			} else if(MessageType.equals("110")) {	// Proxy Message
				// Log
				CaptiveManager.appendLog("Wispr: Proxy Message");
				String cpreport = "Proxy Message:";
				
				// Handle only if success
				if(ResponseCode.equals("200")) {
					if(redirectsLeft > 0) {
						// Reduce number of retries
						redirectsLeft--;
						
						// Parse message attributes
						String Delay = parser.extractText(wisprContent, wisprContentLower, "Delay");
						Delay = parser.decodeEntities(Delay);
						String NextURL = parser.extractText(wisprContent, wisprContentLower, "NextURL");
						NextURL = parser.decodeEntities(NextURL);
						String targetUrl = NextURL;
						// An empty NextURL sends the request back to the current page.
						if(NextURL.length() <= 0) targetUrl = pageUrl;
						
						// Wait delay
						CaptiveManager.appendLog("Wispr: Proxy to " + targetUrl + (Delay.length() > 0 ? " delay for " + Delay + " secs" : "" ));
						cpreport += "\nProxy to " + NextURL;
						cpreport += "\nDelay " + Delay + " secs";
						// Delay is in seconds and blocks the calling thread, so "5" sleeps 5000
						// ms; a non-numeric value such as "2.5" throws, is logged, and the request
						// follows without waiting.
						if(Delay.length() > 0) {
							try {
								Thread.sleep(Integer.parseInt(Delay) * 1000);
							} catch(Exception e) { Logger.logException(e, false); }
						}
						
						// Get response
						String discoveredCap = controller.getDataUploader().postRequest(targetUrl, "", -1);
						String discoveredCapLower = discoveredCap.toLowerCase();						
						pageMgr.addPage("WisprProxy", targetUrl, "", "", "", discoveredCap);
						
						// Recursion
						processWisprMessage(targetUrl, discoveredCap, discoveredCapLower, username, password, appendparams, redirectsLeft);						
					} else {
						CaptiveManager.appendLog("Wispr: Too many redirects");
					}
				} else {
					CaptiveManager.appendLog("Wispr: Response code " + ResponseCode);
				}
				cphelper.appendLine(cpreport);				
			} else if(MessageType.equals("120")) {	// Authentication Message
				// Log
				CaptiveManager.appendLog("Wispr: Authentication Message");
				String cpreport = "Authentication Message:";
				
				// Parse message attributes
				String ReplyMessage = parser.extractText(wisprContent, wisprContentLower, "ReplyMessage");
				ReplyMessage = parser.decodeEntities(ReplyMessage);
				
				// Handle response code
				if(ResponseCode.equals("50")) {
					CaptiveManager.appendLog("Wispr: Login succeeded " + ReplyMessage);		// Login Succeeded					
					cpreport += "\nLogin succeeded";
				} else if(ResponseCode.equals("100")) {		
					UserNotifier.showMessage("WISPr authentication failed due to " + ReplyMessage.toLowerCase());	// Login Failed
					CaptiveManager.appendLog("Wispr: Login failed " + ReplyMessage);
					cpreport += "\nLogin failed";
				} else if(ResponseCode.equals("102")) {		
					CaptiveManager.appendLog("Wispr: RADIUS error/timeout " + ReplyMessage);		// RADIUS Error/Timeout
					cpreport += "\nRADIUS error/timeout";
				} else if(ResponseCode.equals("255")) {		
					CaptiveManager.appendLog("Wispr: Gateway internal error " + ReplyMessage);		// Gateway Internal Error
					cpreport += "\nGateway internal error";
				} else if(ResponseCode.equals("201")) {		
					CaptiveManager.appendLog("Wispr: Login pending " + ReplyMessage);		// Login Pending					
					// This pending case polls at once and ignores any Delay, unlike the poll
					// branch below.
					if(redirectsLeft > 0) {
						// Reduce number of retries
						redirectsLeft--;
						
						// Parse message attributes
						String LoginResultsURL = parser.extractText(wisprContent, wisprContentLower, "LoginResultsURL");
						LoginResultsURL = parser.decodeEntities(LoginResultsURL);
						String targetUrl = LoginResultsURL;
						if(LoginResultsURL.length() <= 0) targetUrl = pageUrl;
						
						// Load next URL
						CaptiveManager.appendLog("Wispr: Poll to " + targetUrl);
						cpreport += "\nPoll to " + targetUrl;
						String discoveredCap = controller.getDataUploader().postRequest(targetUrl, "", -1);
						String discoveredCapLower = discoveredCap.toLowerCase();						
						pageMgr.addPage("WisprPoll", targetUrl, "", "", "", discoveredCap);
						
						// Recursion
						processWisprMessage(targetUrl, discoveredCap, discoveredCapLower, username, password, appendparams, redirectsLeft);						
					} else {
						CaptiveManager.appendLog("Wispr: Too many redirects");
					}
				} else {	// Unknown response code
					CaptiveManager.appendLog("Wispr: Response code " + ResponseCode + " " + ReplyMessage);
				}
				cphelper.appendLine(cpreport);				
			} else if(MessageType.equals("140")) {	// Poll Message
				// Log
				CaptiveManager.appendLog("Wispr: Poll Message");
				String cpreport = "Poll Message:";
				
				// Parse message attributes
				String ReplyMessage = parser.extractText(wisprContent, wisprContentLower, "ReplyMessage");
				ReplyMessage = parser.decodeEntities(ReplyMessage);
				
				// Handle response code
				if(ResponseCode.equals("50")) {
					CaptiveManager.appendLog("Wispr: Login succeeded " + ReplyMessage);		// Login Succeeded
					cpreport += "\nLogin succeeded";
				} else if(ResponseCode.equals("100")) {		
					UserNotifier.showMessage("WISPr authentication failed due to " + ReplyMessage.toLowerCase());	// Login Failed
					CaptiveManager.appendLog("Wispr: Login failed " + ReplyMessage);
					cpreport += "\nLogin failed";
				} else if(ResponseCode.equals("102")) {		
					CaptiveManager.appendLog("Wispr: RADIUS error/timeout " + ReplyMessage);		// RADIUS Error/Timeout
					cpreport += "\nRADIUS error/timeout";
				} else if(ResponseCode.equals("255")) {		
					CaptiveManager.appendLog("Wispr: Gateway internal error " + ReplyMessage);		// Gateway Internal Error
					cpreport += "\nGateway internal error";
				} else if(ResponseCode.equals("201")) {		
					CaptiveManager.appendLog("Wispr: Login pending " + ReplyMessage);		// Login Pending					
					if(redirectsLeft > 0) {
						// Reduce number of retries
						redirectsLeft--;
						
						// Parse message attributes
						String Delay = parser.extractText(wisprContent, wisprContentLower, "Delay");
						Delay = parser.decodeEntities(Delay);
						String LoginResultsURL = parser.extractText(wisprContent, wisprContentLower, "LoginResultsURL");
						LoginResultsURL = parser.decodeEntities(LoginResultsURL);						
						String targetUrl = LoginResultsURL;
						if(LoginResultsURL.length() <= 0) targetUrl = pageUrl;						
						
						// Wait delay
						CaptiveManager.appendLog("Wispr: Poll to " + targetUrl + (Delay.length() > 0 ? " delay " + Delay + " secs" : "" ));
						cpreport += "\nPoll to " + targetUrl;
						if(Delay.length() > 0) cpreport += "\nDelay " + Delay + " secs";												
						if(Delay.length() > 0) {
							try {
								Thread.sleep(Integer.parseInt(Delay) * 1000);
							} catch(Exception e) { Logger.logException(e, false); }
						}
						
						// Load next URL						
						String discoveredCap = controller.getDataUploader().postRequest(targetUrl, "", -1);						
						String discoveredCapLower = discoveredCap.toLowerCase();						
						pageMgr.addPage("WisprPoll", targetUrl, "", "", "", discoveredCap);
						
						// Recursion
						processWisprMessage(targetUrl, discoveredCap, discoveredCapLower, username, password, appendparams, redirectsLeft);						
					} else {
						CaptiveManager.appendLog("Wispr: Too many redirects");
					}
				} else {	// Unknown response code
					CaptiveManager.appendLog("Wispr: Response code " + ResponseCode);
				}
				cphelper.appendLine(cpreport);				
			} else {	// Unknown message type
				// Unrecognised types end the chain with a log entry and a report line.
				CaptiveManager.appendLog("Wispr: Message " + MessageType + ", Response " + ResponseCode);
				cphelper.appendLine("Unknown Message:\nMessage " + MessageType + ", Response " + ResponseCode);
			}
		} else {
			// Look for a meta refresh redirect instead
			for(String metaTag : (ArrayList<String>) parser.getElements(pageHtml, pageHtmlLower, "meta")) {
				if(!parser.getAttribute(metaTag, metaTag.toLowerCase(), "http-equiv").equalsIgnoreCase("refresh")) continue;
				String metaContent = parser.getAttribute(metaTag, metaTag.toLowerCase(), "content");
				// url= must follow other text, as in "0;url=/login" where it starts at index 2;
				// the URL is everything after those four characters.
				int urlIndex = metaContent.toLowerCase().indexOf("url=");
				if(urlIndex <= 0) continue;
				String metaUrl = metaContent.substring(urlIndex + 4);
				// A value that starts with a single quote loses its first and last characters, so
				// "'/login'" becomes "/login".
				if(metaUrl.length() > 2 && metaUrl.substring(0, 1).equals("'")) metaUrl = metaUrl.substring(1, metaUrl.length() - 1);
				// Spaces become %20 before entities are decoded, and a value that does not start
				// with "http" is combined with pageUrl.
				String redirectUrl = parser.decodeEntities(metaUrl.replace(" ", "%20"));
				if(!redirectUrl.toLowerCase().startsWith("http")) redirectUrl = parser.resolveUrl(pageUrl, redirectUrl);
				CaptiveManager.appendLog("Wispr: Meta redirect: " + redirectUrl);
				// A refresh that points back at the same page, compared ignoring case, is not
				// loaded again.
				if(!redirectUrl.equalsIgnoreCase(pageUrl)) {
					HttpPostClient client = controller.getCacheStore();
					controller.getCacheStore();
					// The target is loaded through the cache store with the full retry count,
					// looking for the WISPAccessGatewayParam marker.
					client.loadPage(redirectUrl, HttpPostClient.getMaxRetries(), "WISPAccessGatewayParam", 0, 0, true, "", "", "", "", true);
				}
				break;
			}
			// The user is told only when no step of this call or an earlier one found a gateway
			// block.
			if(!gatewayFound) {
				UserNotifier.showMessage("Unable to find WISPr gateway in captive portal");
				CaptiveManager.appendLog("Wispr: WISPAccessGatewayParam not found");
			}
			// This report line is added whenever the page lacks the block, even after a successful
			// exchange.
			cphelper.appendLine("WISPR: url " + pageUrl + " does not contain WISPAccessGatewayParam");
		}
	}
}
