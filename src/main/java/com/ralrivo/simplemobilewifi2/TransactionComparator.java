package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

// orders the transactions' records by their start, oldest first
class TransactionComparator implements Comparator {
	final TransactionState owner;

	TransactionComparator(TransactionState owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return ((TransactionRecord)lhs).startTime.compareTo(((TransactionRecord)rhs).startTime);
	}
}
