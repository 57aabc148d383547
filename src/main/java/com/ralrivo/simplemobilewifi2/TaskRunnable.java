package com.ralrivo.simplemobilewifi2;

class TaskRunnable implements Runnable{
	final VisitedsTable owner;
	TaskRunnable(VisitedsTable owner){
		this.owner = owner; }
	@Override
	public void run(){
		try{ new PreapprovedsToVisitedsTask(this).execute(); } catch (Throwable e){ Logger.error(e); } finally{ LockManager.abandonLocks(); } } }
