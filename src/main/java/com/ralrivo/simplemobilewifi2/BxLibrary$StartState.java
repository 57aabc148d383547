package com.ralrivo.simplemobilewifi2;

/**
 * States which impact whether or not connections are started
 */
public enum BxLibrary$StartState
{
	STARTED,

	MONITORING,

	STOPPED,

	SUSPENDED_USER_INTERVENTION,

	SUSPENDED_SERVER,

	SUSPENDED_BATTERY_LEVEL,

	SUSPENDED_POLICY;
}
