/*
 * Details of one purchase, with its product, amount, state and receipt.
 */
package com.mitefen.android.api.models;

public class Purchase {
	public long requestId;
	public long purchaseTime;
	public float amount;
	public int quantity;
	public String uuid;
	public String productId;
	public String purchaseState;
	public String purchaseReceipt;
}
