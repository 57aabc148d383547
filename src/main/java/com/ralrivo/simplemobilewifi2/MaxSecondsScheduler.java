package com.ralrivo.simplemobilewifi2;

class MaxSecondsScheduler implements Runnable {
	final BxApproval approval;

	MaxSecondsScheduler(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	public void run() {
		try {
			(new MaxSecondsTask(this)).execute();
		}  catch (Throwable t) {
			Logger.error(t);
		} finally {
			LockManager.abandonLocks();
		}
	}
}
