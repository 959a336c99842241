/*
 * Carries the outcome of a request: a status code, the parser that read the response, and the raw
 * response string. It also holds a user-facing message and an extra object that callers set
 * afterwards. Callers check isSuccess and then fetch the typed parser through inflater.
 */
package com.zalrelin.network.parser;

/**
 * 请求返回的数据封装
 *
 */
public class ResultData {

    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 未知错误
     */
    public static final int UNKNOWN_ERROR = -1;
    /**
     * 本地数据解析错误
     */
    public static final int NET_DATA_PARSE_ERROR = -2;

    /**
     * The constructor always overwrites this initial value with the code it is given.
     */
    public int code = UNKNOWN_ERROR;
    /**
     * Held as Object and handed back typed by inflater.
     */
    public Object mParser = null;

    private String msg;// 显示给用户的信息
    private Object extraObj;// 其他参数
    /**
     * Final, so it is fixed when the object is built. The message and extra object can change
     * later.
     */
    private final String dataStr;// 原始字符串信息

    /**
     * Constructor
     */
    public ResultData(int code, Object parser, String dataStr) {
        this.code = code;
        this.mParser = parser;
        this.dataStr = dataStr;
    }

    public void setMsg(String mMsg) {
        this.msg = mMsg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 设置其他参数
     */
    public void setExtraObj(Object obj) {
        this.extraObj = obj;
    }

    /**
     * 获取其他参数对象
     */
    public Object getExtraObj() {
        return extraObj;
    }

    /**
     * 返回String类型的数据
     */
    public String getDataStr() {
        return dataStr;
    }

    /**
     * 取得参数解析的对象
     */
    @SuppressWarnings("unchecked")
    public <E extends JsonParser> E inflater() {
        try {
            if (mParser != null)
                return (E) mParser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isSuccess() {
        // Only SUCCESS (0) counts. UNKNOWN_ERROR, NET_DATA_PARSE_ERROR and any other code return
        // false.
        return this.code == SUCCESS;
    }
}
