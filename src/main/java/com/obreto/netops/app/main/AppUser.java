/*
 * Lazily creates one AppUser wrapping the application's AppContext on the first CurrentUser call,
 * then returns that instance.
 */
package com.obreto.netops.app.main;

public class AppUser {

	private static AppUser user = null;
	private AppContext appContext;
	private AppUser(AppContext ctx)
	{
		appContext = ctx;
	}
	public static AppUser CurrentUser()
	{
		if(user == null)
		{
			user = new AppUser(AppContext.getAppContext());
		}
		return user;
	}
	
}
