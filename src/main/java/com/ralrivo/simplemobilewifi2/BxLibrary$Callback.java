package com.ralrivo.simplemobilewifi2;

public interface BxLibrary$Callback
{
void onStatus(BxLibrary$Status status);
void onCredentialsCheck(Boolean result);
void onRadioNeeded(Boolean necessary);
void onResumed();
void onSuspended();
void onDisconnected();
void onDownloaded(Integer availableIntents);
void onConnecting();
void onConnected(String sid);
void onHotspotInfo(String info, String url);
void onAttemptingSignIn();
void onSignInRequired();
void onFrequentsAvailable(String[] frequents);
}
