package com.ralrivo.simplemobilewifi2;

class StatusSwitchMap {
	
	static final int[] $SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status = new int[BxLibrary.Status.values().length];
	
	static {
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.NOT_CONNECTED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.SCANNING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.NOT_APPROVED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.NONE_APPROVED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.LOST_CONNECTION.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.DISCONNECTED.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.ASSOCIATION_FAILED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.AUTHENTICATION_FAILED.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.IP_ADDRESS_FAILED.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.CONNECTING.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.VERIFYING.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.ATTEMPTING_SIGN_IN.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.TESTING_QUALITY.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.SIGN_IN_REQUIRED.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.NO_INTERNET.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.CONNECTED.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.POOR_CONNECTION.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralrivo$simplemobilewifi2$BxLibrary$Status[BxLibrary.Status.SUSPENDED.ordinal()] = 18;
		} catch (NoSuchFieldError e) {}
	}
	
}
