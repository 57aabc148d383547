/*
 * Orders SiteRecords by the startTime of the first TransactionRecord in photos, earliest first; a
 * record with no photos counts as 0, and any exception, such as a failed cast, makes the pair
 * compare equal.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

class FirstRecordComparator implements Comparator{
	final VisitedsTable owner;
	FirstRecordComparator(VisitedsTable owner){
		this.owner = owner; }
	@Override
	public int compare(Object lhs, Object rhs){
		return this.compareFirstRecords((SiteRecord)lhs, (SiteRecord)rhs); }
	
	public int compareFirstRecords(SiteRecord lhs, SiteRecord rhs){
		try{ Long sl = 0L;
			if (lhs.photos != null && lhs.photos.size() > 0) sl = ((TransactionRecord)lhs.photos.get(0)).startTime.longValue();
			Long sr = 0L;
			if (rhs.photos != null && rhs.photos.size() > 0) sr = ((TransactionRecord)rhs.photos.get(0)).startTime.longValue();
			return(sl > sr ? 1 : sl < sr ? -1 : 0); } catch (Exception e){ }
		return(0); } }
