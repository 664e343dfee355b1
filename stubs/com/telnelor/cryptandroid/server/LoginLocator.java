/*
 * Stand-in for the app's backend (not the real server): makes the Login values that LoginProxy
 * names this locator for.
 */
package com.telnelor.cryptandroid.server;

import com.google.web.bindery.requestfactory.shared.Locator;

public class LoginLocator extends Locator<Login, String> {

	@Override
	public Login create(Class<? extends Login> clazz) {
		return new Login();
	}

	@Override
	public Login find(Class<? extends Login> clazz, String id) {
		return Login.find(id);
	}

	@Override
	public Class<Login> getDomainType() {
		return Login.class;
	}

	@Override
	public String getId(Login domainObject) {
		return domainObject.getUserId();
	}

	@Override
	public Class<String> getIdType() {
		return String.class;
	}

	@Override
	public Object getVersion(Login domainObject) {
		return null;
	}
}
