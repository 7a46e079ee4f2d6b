// Stand-in for the ASC channel SDK, not the real one.
package com.asc.sdk;

public class ASCOrder {
	private String productID;
	private String orderID;

	public ASCOrder(String productID, String orderID) {
		this.productID = productID;
		this.orderID = orderID;
	}

	public String getProductID() {
		return productID;
	}

	public String getOrderID() {
		return orderID;
	}
}
