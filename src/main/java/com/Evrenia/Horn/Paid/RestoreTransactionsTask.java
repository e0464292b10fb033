package com.Evrenia.Horn.Paid;

/** Asks the store for the items already bought. */
public class RestoreTransactionsTask implements Runnable
{
	private final BillingService billingService;

	public RestoreTransactionsTask( UE3JavaApp app, BillingService billingService )
	{
		this.billingService = billingService;
	}

	public void run()
	{
		// Restored items come back through ResponseHandler as ITEM_IDS.
		billingService.restoreTransactions();
	}
}
