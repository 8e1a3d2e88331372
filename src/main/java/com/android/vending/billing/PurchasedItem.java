/*
 * Holds a single purchase record that is parsed from, and written back to, a JSONObject under the
 * same six keys. The STATE_ constants name the values purchaseState can hold, and validate
 * measures the purchase's age in days against a product id that names a day count.
 */
package com.android.vending.billing;

import org.json.JSONObject;

public class PurchasedItem {
	static public final int  STATE_PURCHASED	=	0;
	static public final int STATE_CANCELED	=	1;
	static public final int STATE_REFUNDED	=	2;
	
	public String orderId;
	public String productId;
	public long purchaseTime;
	public int purchaseState;
	public String developerPayload;
	public String purchaseToken;
	
	/**
	 * Any exception stops parsing at that key; fields not yet read keep their defaults, null for
	 * strings and 0 for purchaseTime and purchaseState.
	 */
	public PurchasedItem(JSONObject jo)	{
		try {
			orderId = jo.getString("orderId");
			productId = jo.getString("productId");
			purchaseTime = jo.getLong("purchaseTime");
			purchaseToken = jo.getString("purchaseToken");
			purchaseState = jo.getInt("purchaseState");
			developerPayload = jo.getString("developerPayload");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if any put fails, and toString then yields an empty string.
	 */
	public JSONObject toJSonObject() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("orderId", orderId);
			obj.put("productId", productId);
			obj.put("purchaseTime", purchaseTime);
			obj.put("purchaseToken", purchaseToken);
			obj.put("purchaseState", purchaseState);
			obj.put("developerPayload", developerPayload);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Returns the days elapsed since purchaseTime as a fraction; 36 hours gives 1.5. A product id
	 * that does not name maxDay days (e.g. "closeads30days" for 30) gives Double.MAX_VALUE.
	 */
	public double validate(int maxDay) {
		// purchaseTime is compared with currentTimeMillis, so both are milliseconds since the
		// epoch; dividing in double arithmetic keeps the fraction, e.g. 43200000 ms ago gives 0.5,
		// and a purchaseTime later than now gives a negative result.
		long now = System.currentTimeMillis();
		return productId != null && productId.contains(maxDay + "days") ? ((double)((now - purchaseTime)/1000.0/60.0/60.0/24.0)) : Double.MAX_VALUE; 
	}
	
	@Override
	public String toString() {
		JSONObject jo = toJSonObject();
		return jo != null ? jo.toString() : "";
	}
	
}
