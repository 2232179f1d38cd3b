package ru.elrebex.booksaloud.billing.util;

/**
 * One purchase the store reports as owned.
 */
public class Purchase {
	String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
