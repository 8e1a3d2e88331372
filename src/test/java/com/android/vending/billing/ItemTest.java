/*
 * Checks that an Item and the PurchasedItem records in its owners survive a JSON round trip, and
 * what validate returns for purchases of different ages and terms.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class ItemTest {

	/**
	 * Milliseconds in a day; being long, it keeps daysAgo * DAY from overflowing int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	PurchasedItem bought(String sku, int daysAgo) throws Exception {
		return new PurchasedItem(new JSONObject().put("orderId", "o1").put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis() - daysAgo * DAY).put("purchaseState", 1)
				.put("developerPayload", sku).put("purchaseToken", "t"));
	}

	@Test
	public void itemParsesItsOwnersAndPurchasesKeepStateAndTerm() throws Exception {
		Item item = new Item(new JSONObject("{productId:'p',type:'inapp',price:'$1',price_amount_micros:'1000000',"
				+ "price_currency_code:'USD',title:'T',description:'D'}"));
		item.owners.add(bought("closeads30days", 45));
		Item back = new Item(new JSONObject(item.toString()));
		assertEquals("D", back.description);
		PurchasedItem p = back.owners.get(0);
		assertEquals("closeads30days", p.productId);
		assertEquals(1, p.purchaseState);
		assertEquals("closeads30days", p.developerPayload);
		// A 45-day-old purchase of the 30-day id is expected above both terms, while the 60-day id
		// gives its age, 45, for term 60, and a 20-day-old 30-day purchase gives 20.
		assertTrue(p.validate(30) > 30 && p.validate(60) > 60);
		PurchasedItem q = bought("closeads60days", 45);
		assertEquals(45, q.validate(60), 0.01);
		assertTrue(q.validate(30) > 30);
		assertEquals(20, bought("closeads30days", 20).validate(30), 0.01);
	}
}
