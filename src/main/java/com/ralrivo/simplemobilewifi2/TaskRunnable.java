/*
 * Runs a PreapprovedsToVisitedsTask, logs any Throwable, and always calls LockManager.abandonLocks
 * afterwards.
 */
package com.ralrivo.simplemobilewifi2;

class TaskRunnable implements Runnable{
	final VisitedsTable owner;
	TaskRunnable(VisitedsTable owner){
		this.owner = owner; }
	@Override
	public void run(){
		try{ new PreapprovedsToVisitedsTask(this).execute(new Void[0]); } catch (Throwable e){ Logger.error(e); } finally{ LockManager.abandonLocks(); } } }
