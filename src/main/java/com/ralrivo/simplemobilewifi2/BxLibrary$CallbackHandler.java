package com.ralrivo.simplemobilewifi2;

public class BxLibrary$CallbackHandler implements BxLibrary$Callback
{
final BxLibrary library;
public BxLibrary$CallbackHandler(BxLibrary library) { this.library = library; }
@Override
public void onStatus(BxLibrary$Status status) { }
@Override
public void onSuspended() { }
@Override
public void onResumed() { }
@Override
public void onDownloaded(Integer availableIntents) { }
@Override
public void onConnecting() { }
@Override
public void onConnected(String sid) { }
@Override
public void onHotspotInfo(String info, String url) { }
@Override
public void onDisconnected() { }
@Override
public void onAttemptingSignIn() { }
@Override
public void onSignInRequired() { }
@Override
public void onFrequentsAvailable(String[] frequents) { }
@Override
public void onCredentialsCheck(Boolean result) { }
@Override
public void onRadioNeeded(Boolean necessary) { }
}
