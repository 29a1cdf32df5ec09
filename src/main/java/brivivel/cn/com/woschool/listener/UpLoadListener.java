package brivivel.cn.com.woschool.listener;

public interface UpLoadListener {

	void onResultSuccess(String url,Object data);
	void onResultError(String url,String errmsg);
}
