package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

class FirstRecordComparator implements Comparator{
	final VisitedStore owner;
	FirstRecordComparator(VisitedStore owner){
		this.owner = owner; }
	@Override
	public int compare(Object lhs, Object rhs){
		return this.compareFirstRecords((SiteRecord)lhs, (SiteRecord)rhs); }
	
	public int compareFirstRecords(SiteRecord lhs, SiteRecord rhs){
		try{ Long sl = 0L;
			if (lhs.photos != null && lhs.photos.size() > 0) sl = ((Transaction)lhs.photos.get(0)).timestamp.longValue();
			Long sr = 0L;
			if (rhs.photos != null && rhs.photos.size() > 0) sr = ((Transaction)rhs.photos.get(0)).timestamp.longValue();
			return(sl > sr ? 1 : sl < sr ? -1 : 0); } catch (Exception e){ }
		return(0); } }
