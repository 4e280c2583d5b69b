/*
 * Carries an API error as an HttpClientException, keeping the request URL together with the error
 * code and message taken from the server's response.
 */
package cn.zenvira.api;

import cn.zenvira.api.resp.Response;

import com.ifengxue.http.HttpClientException;

public class ZenviRaException extends HttpClientException {

    private String url;

    private String errCode;

    private String errMsg;

    /**
     * Only this constructor fills url, errCode and errMsg; the other constructors leave all three
     * null, so callers of the getters must allow for that.
     */
    public ZenviRaException(String url, Response response){
        super("请求URL=" + url + "出错，错误代码=" + response.getErrCode() + "，错误信息=" + response.getErrMsg());

        this.url = url;
        this.errCode = response.getErrCode();
        this.errMsg = response.getErrMsg();
    }

    public ZenviRaException(){

    }

    public ZenviRaException(String message){
        super(message);
    }

    public ZenviRaException(String message, Throwable cause){
        super(message, cause);
    }

    public ZenviRaException(Throwable cause){
        super(cause);
    }

    protected ZenviRaException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace){
        super(message, cause, enableSuppression, writableStackTrace);
    }


    public String getUrl(){
        return url;
    }

    public String getErrCode(){
        return errCode;
    }

    public String getErrMsg(){
        return errMsg;
    }
}
