package com.ralrivo.simplemobilewifi2;

/**
 * Values to use for the duration of reported data usage
 */
public enum BxLibrary$DataUsageDuration
{
	TODAY,

	THIS_WEEK,

	THIS_MONTH,

	THIS_YEAR,

	LIFETIME;
};
