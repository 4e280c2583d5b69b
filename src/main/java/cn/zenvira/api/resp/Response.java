/*
 * The reply envelope of every JSON call: status is ok or error, err_code and err_msg tell an
 * error, and data keeps the JSON text of the reply's data, which the caller parses into its own type.
 */
package cn.zenvira.api.resp;

import com.alibaba.fastjson.annotation.JSONField;

public class Response {

    private String status;
    @JSONField(name = "err_code")
    private String errCode;
    @JSONField(name = "err_msg")
    private String errMsg;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Response{" +
            "status='" + status + '\'' +
            ", errCode='" + errCode + '\'' +
            ", errMsg='" + errMsg + '\'' +
            ", data='" + data + '\'' +
            '}';
    }
}
