/*
 * Holds one product's store listing (id, type, price text, micro amount, currency code, title and
 * description) together with the purchases recorded for it. It converts to and from org.json
 * objects using the same key names both ways, so the output of toJSonObject can be passed back
 * into the JSONObject constructor, and toString prints that JSON text.
 */
package com.android.vending.billing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item {
	public String productId;
	public String type;
	public String price;
	public String priceAmountMicros;
	public String priceCurrenceyCode;
	public String title;
	public String description;
	/**
	 * Purchases of this product; starts empty and is filled here only by the JSON constructor.
	 */
	ArrayList<PurchasedItem> owners = new ArrayList<PurchasedItem>();
	
	public Item(String productId) {
		this.productId = productId;
	}
	
	public Item(String productId, String type, String price,
			String priceAmountMicros, String priceCurrenceyCode, String title,
			String description) {
		super();
		this.productId = productId;
		this.type = type;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrenceyCode = priceCurrenceyCode;
		this.title = title;
		this.description = description;
	}
	
	
	public Item(JSONObject jo) {
		// Keys are read in this order and the first JSONException ends parsing, so a missing
		// "title" leaves title, description and owners unset while the earlier fields keep their
		// parsed values.
		try {
			productId = jo.getString("productId");
			type = jo.getString("type");
			price = jo.getString("price");
			priceAmountMicros = jo.getString("price_amount_micros");
			priceCurrenceyCode = jo.getString("price_currency_code");
			title = jo.getString("title");
			description = jo.getString("description");
			if(jo.has("owners")) {
				// The owners value is read as text and parsed again as an array; each element
				// becomes one PurchasedItem, in array order.
				JSONArray ja = new JSONArray(jo.getString("owners"));
				for(int i = 0; i< ja.length(); i++) {
					owners.add(new PurchasedItem(ja.getJSONObject(i)));
				}
			}
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public JSONObject toJSonObject() {
		try {
			JSONObject object = new JSONObject();
			object.put("productId", productId);
			object.put("type", type);
			object.put("price", price);
			object.put("price_amount_micros", priceAmountMicros);
			object.put("price_currency_code", priceCurrenceyCode);
			object.put("title", title);
			object.put("description", description);

			JSONArray ja = new JSONArray();
			for(PurchasedItem o : owners) {
				ja.put(o.toJSonObject());
			}
			// Added even when there are no owners, so every non-null result carries an "owners"
			// array.
			object.put("owners", ja);
			return object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; toString turns this null into an empty string.
		return null;
	}

	@Override
	public String toString() {
		JSONObject jo = toJSonObject();
		return jo != null ? jo.toString() : "";
	}
	
}
