/*
 * Client-side value proxy for the server's Message type, carrying message text and its recipient,
 * resolved through MessageLocator.
 */
package com.telnelor.cryptandroid.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value = "com.telnelor.cryptandroid.server.Message", locator = "com.telnelor.cryptandroid.server.MessageLocator")
public interface MessageProxy extends ValueProxy {
	String getMessage();

	void setMessage(String message);

	String getRecipient();

	void setRecipient(String recipient);
}
