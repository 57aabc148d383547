/*
 * Controller contract: a matching name, plus start and stop that report success.
 */
package com.ralrivo.simplemobilewifi2;

public interface VpnProvider {
	String getName();
	Boolean start(String providerOptions);
	Boolean stop(String providerOptions);
}
