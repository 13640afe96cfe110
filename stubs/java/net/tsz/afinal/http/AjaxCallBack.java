/*
 * Stand-in for AjaxCallBack of the afinal library (net.tsz.afinal), which no package registry
 * serves. The app subclasses it and calls super in every method, so all three are concrete
 * no-ops. FinalHttp calls onStart before the request, then onSuccess or onFailure on the main
 * thread.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	public AjaxCallBack() {
	}

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	// errorNo: the HTTP status, or 0 when no response came (I/O error, timeout)
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
