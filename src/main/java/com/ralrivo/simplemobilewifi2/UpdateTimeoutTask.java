package com.ralrivo.simplemobilewifi2;

// ends the NETWORK phase of startUpdates by going on with GPS when both were wanted, otherwise stops the updates
class UpdateTimeoutTask implements Runnable {
    final GeoUtil owner;

    UpdateTimeoutTask(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.networkListener != null && this.owner.gpsListener != null
                && Clock.getCurrentTime() - this.owner.lastUpdateTime < this.owner.getTotalInterval()) {
            this.owner.handler.removeCallbacks(this.owner.gpsTimeoutTask);
            this.owner.handler.post(this.owner.gpsTimeoutTask);
            this.owner.handler.postDelayed(this, this.owner.gpsIntervalMs);
        } else {
            this.owner.stopUpdates();
        }
    }
}
