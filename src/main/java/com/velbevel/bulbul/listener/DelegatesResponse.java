/*
 * Single-method callback through which a caller is handed string data.
 */
package com.velbevel.bulbul.listener;

public interface DelegatesResponse {
	public void setData(String data);
}
