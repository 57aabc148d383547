package com.ralrivo.simplemobilewifi2;

// makes sure the passive location listener is registered
class PassiveCheckTask implements Runnable {
    final GeoUtil owner;

    PassiveCheckTask(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.startPassiveListener();
    }
}
