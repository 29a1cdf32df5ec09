/*
 * Request object that Gson builds from a page's JSON. A key missing from the JSON leaves its field
 * null, so a request without callbackParam or urlTag has null there. jsonString is the only
 * settable field and holds the raw request text beside the parsed values.
 */
package brivivel.cn.com.woschool.bean;

import java.util.Map;

/**
 * 页面通过#loadnews-----传来的请求参数(json)
 */
public class PostParamter {
    private String url;
    private Map<String, String> paramter;
    private String callback;
    private String[] callbackParam;
    private String urlTag;
    private String jsonString;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParamter() {
        return paramter;
    }

    public String getCallback() {
        return callback;
    }

    public String[] getCallbackParam() {
        return callbackParam;
    }

    public String getUrlTag() {
        return urlTag;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
