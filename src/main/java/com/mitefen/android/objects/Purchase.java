/*
 * Record of one purchase with public fields: ids, quantity, time, state, receipt and amount. It
 * has no logic.
 */
package com.mitefen.android.objects;

public class Purchase {
	/////////////////////////
	// Public Member Data //
	///////////////////////
	public long requestId;
	public String productId;
	public int quantity;
	public String uuid;
	public long purchaseTime;
	public String purchaseState;
	public String purchaseReceipt;
	public float amount;	
}
