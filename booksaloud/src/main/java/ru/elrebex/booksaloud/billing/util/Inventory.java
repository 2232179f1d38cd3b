package ru.elrebex.booksaloud.billing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the store reports as owned.
 */
public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
