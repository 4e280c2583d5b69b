/*
 * Describes one signer of a document as returned by the service: who they are, whether they have
 * registered, their document state, and when and why they signed or rejected. Fastjson maps the
 * snake_case keys onto the fields through @JSONField. Unlike the document response, these setters
 * return void, so calls cannot be chained.
 */
package cn.zenvira.api.resp;

import com.alibaba.fastjson.annotation.JSONField;

public class SimpleSignUserResp {

    /**
     * 姓名
     */
    private String name;

    /**
     * 用户名
     */
    private String username;

    /**
     * 是否已经注册
     */
    private boolean registered;

    /**
     * 文档状态
     */
    @JSONField(name = "document_state")
    private String documentState;

    /**
     * 签批或拒签的时间
     */
    @JSONField(name = "signed_or_rejected_at")
    private Long signedOrRejectedAt;

    /**
     * 拒签理由
     */
    @JSONField(name = "reject_remark")
    private String rejectRemark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Defaults to false when the JSON omits the key, since the field is a primitive boolean.
     */
    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getDocumentState() {
        return documentState;
    }

    public void setDocumentState(String documentState) {
        this.documentState = documentState;
    }

    /**
     * Null when the key is absent, because the field is a boxed Long rather than a primitive.
     */
    public Long getSignedOrRejectedAt() {
        return signedOrRejectedAt;
    }

    public void setSignedOrRejectedAt(Long signedOrRejectedAt) {
        this.signedOrRejectedAt = signedOrRejectedAt;
    }

    public String getRejectRemark() {
        return rejectRemark;
    }

    /**
     * The key is reject_remark in JSON, and the value is null when the server sends none.
     */
    public void setRejectRemark(String rejectRemark) {
        this.rejectRemark = rejectRemark;
    }

    @Override
    public String toString() {
        return "SimpleSignUserResp{" +
            "name='" + name + '\'' +
            ", username='" + username + '\'' +
            ", registered=" + registered +
            ", documentState='" + documentState + '\'' +
            ", signedOrRejectedAt=" + signedOrRejectedAt +
            ", rejectRemark='" + rejectRemark + '\'' +
            '}';
    }
}
