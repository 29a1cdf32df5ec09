/*
 * Callbacks for upload results, as success and error pairs keyed by URL or by action with its
 * PostParamter; all default to no-ops.
 */
package brivivel.cn.com.woschool.listener;

import brivivel.cn.com.woschool.bean.PostParamter;

public interface UpLoadListener {

	default void onResultSuccess(String url,Object data) {}
	default void onResultError(String url,String errmsg) {}
	// PostParamter请求的回调，action为"#loadnews"，rsp为返回的原始字符串
	default void onResultSuccess(String action, Object rsp, PostParamter paramter) {}
	default void onResultError(String action, String rsp, PostParamter paramter) {}
}
