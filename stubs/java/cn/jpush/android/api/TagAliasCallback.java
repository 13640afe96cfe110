/*
 * Stand-in for TagAliasCallback of the JPush SDK (a push service; the old SDK with this API is
 * not served by any registry). JPushInterface calls it on the main thread.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
