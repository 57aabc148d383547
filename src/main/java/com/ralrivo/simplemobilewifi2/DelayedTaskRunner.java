package com.ralrivo.simplemobilewifi2;

class DelayedTaskRunner implements Runnable {
	final BxApproval approval;

	DelayedTaskRunner(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	public void run() {
		try {
			(new StartScanTask(this)).execute(new Void[0]);
		}  catch (Throwable t) {
			Logger.error(t);
		}
	}
}
