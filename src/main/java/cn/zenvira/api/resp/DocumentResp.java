/*
 * A document with its task's state and every signer of it.
 */
package cn.zenvira.api.resp;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A fastjson bean for the data of a document reply. The JSONField names map the snake_case keys
 * task_id, task_state, document_state and sign_users onto these fields. SdkServiceFactoryTest
 * compares taskState and each signer's documentState with SignTaskState getValue() strings.
 */
public class DocumentResp {

    /**
     * The document's own id, not the task's. Download, sign, reject and info calls take this id.
     */
    private Long id;
    @JSONField(name = "task_id")
    private Long taskId;
    private String title;
    @JSONField(name = "task_state")
    private String taskState;
    @JSONField(name = "document_state")
    private String documentState;
    /**
     * SdkServiceFactoryTest reads these entries by index. It expects them in the order the signers
     * were added to the task, for example 0 for alice and 1 for bob.
     */
    @JSONField(name = "sign_users")
    private List<SimpleSignUserResp> signUsers;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getDocumentState() {
        return documentState;
    }

    public void setDocumentState(String documentState) {
        this.documentState = documentState;
    }

    public List<SimpleSignUserResp> getSignUsers() {
        return signUsers;
    }

    public void setSignUsers(List<SimpleSignUserResp> signUsers) {
        this.signUsers = signUsers;
    }

    @Override
    public String toString() {
        return "DocumentResp{" +
            "id=" + id +
            ", taskId=" + taskId +
            ", title='" + title + '\'' +
            ", taskState='" + taskState + '\'' +
            ", documentState='" + documentState + '\'' +
            ", signUsers=" + signUsers +
            '}';
    }
}
