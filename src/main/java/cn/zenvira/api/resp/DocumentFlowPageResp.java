/*
 * One page of the documents that the caller still has to sign. sended_at is that of the last
 * document on the page, to be handed in for the next page.
 */
package cn.zenvira.api.resp;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DocumentFlowPageResp {

    private List<SimpleDocumentResp> documents;
    @JSONField(name = "sended_at")
    private Long sendedAt;

    public List<SimpleDocumentResp> getDocuments() {
        return documents;
    }

    public void setDocuments(List<SimpleDocumentResp> documents) {
        this.documents = documents;
    }

    public Long getSendedAt() {
        return sendedAt;
    }

    public void setSendedAt(Long sendedAt) {
        this.sendedAt = sendedAt;
    }

    @Override
    public String toString() {
        return "DocumentFlowPageResp{" +
            "documents=" + documents +
            ", sendedAt=" + sendedAt +
            '}';
    }
}
