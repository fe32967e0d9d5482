/*
 * Immutable product entry that BillingHelper builds from store data: the id, the price text as
 * shown, the value from converToprice, and the currency code.
 */
package com.alnelia.nuan3.core;

public class ProductModel {
	private final String productId;
	private final String price;
	private final String priceNumber;
	private final String currency;

	public ProductModel(String productId, String price, String priceNumber, String currency) {
		this.productId = productId;
		this.price = price;
		this.priceNumber = priceNumber;
		this.currency = currency;
	}
}
