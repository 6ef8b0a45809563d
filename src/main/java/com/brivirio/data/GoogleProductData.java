/*
 * Holds purchase details built from either a product and order ID pair or a Play Billing Purchase.
 * The first constructor stamps the current time, sets empty JSON and signature, and leaves the
 * token null.
 */
package com.brivirio.data;

import com.android.billingclient.api.Purchase;

public class GoogleProductData {

	public String strProductId;
	public String strOriginalJson;
	public String strSignature;
	public String strOrderId;
	public String strToken;
	public long longTime;
	
	public GoogleProductData(String strProductId, String strOrderId){
		this.strProductId = strProductId;
		this.strOrderId = strOrderId;
		this.strOriginalJson = "";
		this.strSignature = "";
		longTime = System.currentTimeMillis();
	}
	
	public GoogleProductData(Purchase item){
		
		// A null item leaves every field at its default: null strings and a zero time.
		if (item != null){
			
			// Only the first SKU is kept, and a null SKU list gives an empty product ID.
			strProductId = item.getSkus() != null ? item.getSkus().get(0) : "";
			strOriginalJson = item.getOriginalJson();
			strSignature = item.getSignature();
			strOrderId = item.getOrderId();
			strToken = item.getPurchaseToken();
			longTime = item.getPurchaseTime();
		}
	}
	
	public String toString(){
		
		StringBuffer strBug = new StringBuffer();
		strBug.append(" strProductId : " + strProductId);
		strBug.append("\n\t\tstrBug.append(\"\\n  strOriginalJson : " + strOriginalJson);
		strBug.append("\n strSignature : " + strSignature);
		strBug.append("\n strOrderId : " + strOrderId);
		strBug.append("\n longTime : " + longTime);
		
		return strBug.toString();
	}
}
