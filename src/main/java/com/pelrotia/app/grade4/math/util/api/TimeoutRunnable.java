/*
 * When run, ends an ApiClient's pending request by calling finish with no result; ApiClient posts
 * it to fire one minute after each request.
 */
package com.pelrotia.app.grade4.math.util.api;

class TimeoutRunnable implements Runnable
{
	final ApiClient owner;
	
	TimeoutRunnable(ApiClient owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() 
	{
		owner.finish();
	}
}
