/*
 * Keeps the product id and, when run, passes it to BillingService.requestPurchase; the app
 * argument is not stored.
 */
package com.Evrenia.Horn.Paid;

/** Asks the store to sell an item. */
public class PurchaseRequestTask implements Runnable
{
	private final BillingService billingService;
	private final String sku;

	public PurchaseRequestTask( UE3JavaApp app, BillingService billingService, String sku )
	{
		this.billingService = billingService;
		this.sku = sku;
	}

	public void run()
	{
		billingService.requestPurchase( sku );
	}
}
