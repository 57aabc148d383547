/*
 * Turns a pipe-delimited credential string into WPA-Enterprise settings on a WifiConfiguration,
 * and offers helpers that build and split that same string. applyEapConfig splits the string into
 * five instance fields and, for SIM, AKA and AKA', rewrites the identity from the IMSI and MCC/MNC
 * supplied by the controller's sensor collector. It then resets the key management, cipher and
 * protocol bitsets. On releases before API 18 it writes the EAP values by reflection on the
 * EnterpriseField objects; on later releases it uses WifiEnterpriseConfig. Because the parsed
 * values live in fields, each call overwrites what the previous one stored.
 */
package com.ralrivo.simplemobilewifi2;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

// This class creates EAP configurations
public class EapConfigurator {	
	/**
	 * Source of the sensor collector that supplies the IMSI and MCC/MNC for SIM and AKA
	 * identities.
	 */
	private AppManager controller = null;
	
	/**
	 * Filled by applyEapConfig from the split credential string; for SIM, AKA and AKA' the
	 * username becomes the generated identity and the other secrets are cleared.
	 */
	private String username = "";
	private String password = "";
	private String eapMethod = "";
	private String phase2Method = "";
	private String anonymousIdentity = "";
	
	// Define class
	public EapConfigurator(AppManager appController) {
		controller = appController;
	}
	
	// Add EAP settings
	public void applyEapConfig(WifiConfiguration wifiConfig, String eapPskname, String eapPskusername, String eapPsk, String certificate, String plmn, String realm, String fqdn, String frname, long[] roids) {
		// Get EAP preshared key
		String[] PresharedEap = eapPsk.split("\\|");		
		// Only three parts are required, and with fewer the method returns without touching
		// wifiConfig; for example "jdoe|pw|PEAP" passes and leaves phase 2 and anonymous identity
		// empty.
		if(PresharedEap.length < 3) {
			Logger.debug("Preshared key must contain username, password, method, phase2, (optional) anonymous (pipe-delimited; e.g. jdoe|mypwd123|PEAP|MSCHAPV2)");
			return;
		}
		username = PresharedEap[0];		
		password = PresharedEap[1];
		eapMethod = PresharedEap[2];
		phase2Method = PresharedEap.length >= 4 ? PresharedEap[3] : "";
		anonymousIdentity = PresharedEap.length >= 5 ? PresharedEap[4] : "";			
		
		// Generate SIM/AKA identity
		if(eapMethod.equals("SIM") || eapMethod.equals("AKA") || eapMethod.equals("AKA\'")) {
			// SIM-based methods take no password or anonymous identity, and the first part only
			// selects how the identity is built: the literal "IMSI" uses the device IMSI, while
			// any other non-empty value becomes the user part.
			String originalUsername = username;
			username = "";
			anonymousIdentity = "";
			password = "";
			
			// Get values
			String IdType = "0";
			// The identity prefix is "1" for SIM and "0" for both AKA forms.
			if(eapMethod.equals("SIM")) IdType = "1";
			String imsi = controller.getSensorCollector().getImsi();
			String mccmnc = controller.getSensorCollector().getMccMnc();
			
			// With SIM, "IMSI", an IMSI of 001010123456789 and MCC/MNC string M, the identity is
			// "1001010123456789@M"; an empty IMSI or MCC/MNC leaves the identity empty.
			if(originalUsername.equals("IMSI")) {
				if(imsi.length() > 0 && mccmnc.length() > 0) username = IdType + imsi + "@" + mccmnc;
			} else if(originalUsername.length() > 0) {
				if(originalUsername.contains("@")) {
					username = IdType + originalUsername;
				} else {
					if(mccmnc.length() > 0) username = IdType + originalUsername + "@" + mccmnc;					
				}
			}
			// Both the configured and the generated identities are masked; when generation failed,
			// the candidate built from IMSI and MCC/MNC is shown masked instead.
			Logger.debug("EAP " + eapMethod + " (" + (originalUsername.length() != 0 && !originalUsername.equals("IMSI") ? Logger.mask(originalUsername) : originalUsername) + "): " + (username.length() > 0 ? Logger.mask(username) : "empty (" + Logger.mask(IdType + imsi + "@" + mccmnc) + ")"));
		}        
		
		// Set security settings
		wifiConfig.allowedKeyManagement.clear();
		// Each set is cleared before bits are added, so nothing from an earlier configuration of
		// the same object remains.
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedProtocols.clear();
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		
		// WifiEnterpriseConfig exists only from API 18, so older releases reach the per-field
		// EnterpriseField objects of WifiConfiguration by reflection.
		if(Build.VERSION.SDK_INT < 18) {
			Logger.debug("EAP reflection");
			try {
				// Get EAP class
				Class<?> WifiEnterpriseField = null;
				// getClasses lists public member classes; when EnterpriseField is absent, the
				// branch logs the failure and leaves the EAP values unset.
				Class<?>[] wifiClasses = WifiConfiguration.class.getClasses();
				for (Class<?> wifiClass : wifiClasses) {
					if (wifiClass.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
						WifiEnterpriseField = wifiClass;					
						break;
					}
				}
				if(WifiEnterpriseField != null) {
					// Get field
					Field eap = null;
					Field phase2 = null;
					Field anonymous_identity = null;	// For PEAP
					Field ca_cert = null;				// For PEAP					
					Field identity = null;
					Field password = null;
					
					// Public fields are matched by name; each one holds an EnterpriseField
					// instance that is read from wifiConfig below rather than replaced.
					Field[] wifiEnterpriseFields = WifiConfiguration.class.getFields();
					for(Field wifiEnterpriseField : wifiEnterpriseFields) {
						if(wifiEnterpriseField.getName().equals("anonymous_identity")) {
							anonymous_identity = wifiEnterpriseField;
						} else if(wifiEnterpriseField.getName().equals("ca_cert")) {
							ca_cert = wifiEnterpriseField;
						} else if(wifiEnterpriseField.getName().equals("eap")) {
							eap = wifiEnterpriseField;
						} else if(wifiEnterpriseField.getName().equals("identity")) {
							identity = wifiEnterpriseField;
						} else if(wifiEnterpriseField.getName().equals("password")) {
							password = wifiEnterpriseField;
						} else if(wifiEnterpriseField.getName().equals("phase2")) {
							phase2 = wifiEnterpriseField;
						}            	
					}
					
					// Get methods
					Method wifiEnterpriseFieldValue = null;
					// The first public method named setValue is used for every field.
					Method[] wmethods = WifiEnterpriseField.getMethods();
					for(Method wmethod : wmethods) {
						if(wmethod.getName().trim().equals("setValue")) {
							wifiEnterpriseFieldValue = wmethod;
							break;
						}
					}
					
					// Set EAP method
					wifiEnterpriseFieldValue.invoke(eap.get(wifiConfig), eapMethod);					
					wifiEnterpriseFieldValue.invoke(phase2.get(wifiConfig), phase2Method);					
					wifiEnterpriseFieldValue.invoke(anonymous_identity.get(wifiConfig), anonymousIdentity);					
					wifiEnterpriseFieldValue.invoke(ca_cert.get(wifiConfig), "");
					wifiEnterpriseFieldValue.invoke(identity.get(wifiConfig), username);					
					// The local Field named password shadows the String field, which is why the
					// value is read through this.password.
					wifiEnterpriseFieldValue.invoke(password.get(wifiConfig), this.password);
				} else {
					// Did not work
					Logger.debug("Unable to get EAP class");
				}
			} catch(Exception e) { Logger.logException(e); }
		} else {
			Logger.debug("EAP native");
			// Configure again using new method
			WifiEnterpriseConfig eapConfig = new WifiEnterpriseConfig();		
			
			// Configure and save 
			if(username.length() > 0) eapConfig.setIdentity(username);
			if(anonymousIdentity.length() > 0) eapConfig.setAnonymousIdentity(anonymousIdentity);
			if(password.length() > 0) eapConfig.setPassword(password);
			
			// Set certificate
			if(certificate.length() > 0) {
				// A certificate that fails to parse yields null and is skipped, leaving the
				// configuration without a CA certificate.
				X509Certificate caCert = parseCertificate(certificate);				
				if(caCert != null) {
					Logger.debug("Cert basic contraints: " + Integer.toString(caCert.getBasicConstraints()));
					Logger.debug("Cert serial number: " + caCert.getSerialNumber().toString());
					Logger.debug("Cert algorithm: " + caCert.getSigAlgOID());
					Logger.debug("Cert version: " + Integer.toString(caCert.getVersion()));
					
					eapConfig.setCaCertificate(caCert);
				}
			}
			// Check Android 6
			if(Build.VERSION.SDK_INT >= 23) {
				// PLMN and realm are set only on API 23 and later, and empty values are skipped.
				if(plmn.length() > 0) eapConfig.setPlmn(plmn);
				if(realm.length() > 0) eapConfig.setRealm(realm);
			}
			
			// Matching is case-sensitive, so unmatched names such as "peap" leave the EAP method
			// unset.
			if(eapMethod.equals("PEAP")) eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
			else if(eapMethod.equals("TLS")) eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.TLS);
			else if(eapMethod.equals("TTLS")) eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
			else if(eapMethod.equals("PWD")) eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.PWD);			
			else if(eapMethod.equals("SIM")) eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.SIM);
			else if(eapMethod.equals("AKA")) eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.AKA);
			else if(eapMethod.equals("AKA\'")) eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.AKA_PRIME);			
			
			// An empty or unknown phase 2 value sets no inner method, which is the case for TLS,
			// SIM and AKA credentials.
			if(phase2Method.equals("PAP")) eapConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
			else if(phase2Method.equals("MSCHAP")) eapConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAP);
			else if(phase2Method.equals("MSCHAPV2")) eapConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
			else if(phase2Method.equals("GTC")) eapConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.GTC);
			
			// Set configuration
			wifiConfig.enterpriseConfig = eapConfig;
			
			// Configure passpoint
			if(Build.VERSION.SDK_INT >= 23 && fqdn.length() > 0) {
				Logger.debug("Configure passpoint: " + fqdn + ", " + frname);
				
				if(fqdn.length() > 0) wifiConfig.FQDN = fqdn;
				if(frname.length() > 0) wifiConfig.providerFriendlyName = frname;
				if(roids != null) wifiConfig.roamingConsortiumIds = roids;
			}
		}
	}
	
	// Reformat certificate
	private X509Certificate parseCertificate(String certificate) {
		// Reformat certificate into InputStream
		InputStream certBytes = null;		
		// Returns null after logging on any failure, including empty or malformed input.
		X509Certificate caCert = null;
		try {
			// Generate certificate
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// The string's bytes in the platform default charset go to the X.509 factory, which
			// reads one certificate in PEM or DER form from the stream.
			certBytes = new ByteArrayInputStream(certificate.getBytes());
			caCert = (X509Certificate) factory.generateCertificate(certBytes);
		} catch(Exception e) {
			Logger.logException(e, false);
		} finally {
			// The stream is closed in finally whether or not parsing succeeded, and close errors
			// are ignored.
			if(certBytes != null) {
				try { certBytes.close(); } catch(Exception e) {}
			}
		}
		return caCert;
	}
	
	public String joinCredentials (String username, String password, String method, String phase2Method, String anonymousIdentity) {
		// Builds the string that applyEapConfig and the getters below parse. For example, ("jdoe",
		// "pw", "PEAP", "MSCHAPV2", "") gives "jdoe|pw|PEAP|MSCHAPV2|", and split drops the
		// trailing empty part, so it reads back as four parts with no anonymous identity. A "|"
		// inside any value shifts every later part.
		return (username + "|" + password + "|" + method + "|" + phase2Method + "|" + anonymousIdentity);
	}
	
	public Boolean isValidCredentials(String dsettingsEap) {
		// At least username, password and method are needed; an empty string splits into one part
		// and is rejected.
		String[] common = dsettingsEap.split("\\|");
		
		if(common.length < 3) return false;
		else return true;
	}
	
	public String getUsername(String dsettingsEap) {
		String[] common = dsettingsEap.split("\\|");
		// The getters return "" when there are too few parts: username, password and method need
		// three parts, phase 2 needs four and anonymous identity needs five.
		if(common.length < 3) return "";
		else return common[0];
	}
	
	public String getAnonymousIdentity(String dsettingsEap) {
		String[] common = dsettingsEap.split("\\|");
		// "a|b|TLS||x" splits into five parts with an empty phase 2, so this returns "x".
		if(common.length < 5) return "";
		else return common[4];
	}
	
	public String getPassword(String dsettingsEap) {
		String[] common = dsettingsEap.split("\\|");
		if(common.length < 3) return "";
		else return common[1];
	}
	
	public String getEapMethod(String dsettingsEap) {
		String[] common = dsettingsEap.split("\\|");
		if(common.length < 3) return "";
		else return common[2];
	}

	public String getPhase2Method(String dsettingsEap) {
		String[] common = dsettingsEap.split("\\|");
		if(common.length < 4) return "";
		else return common[3];
	}		
}
