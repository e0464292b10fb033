package com.Evrenia.Horn.Paid;

/** The state of an in-app purchase. */
public enum PurchaseState
{
	PURCHASED,
	CANCELED,
	/**
	 * No branch names REFUNDED; it is reported as a failed purchase.
	 */
	REFUNDED
}
