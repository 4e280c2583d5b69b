/*
 * Holds a brief document record returned by the service. Fastjson fills it from JSON, and the
 * @JSONField names bind snake_case keys such as task_id to the camelCase fields. Setters return
 * this so calls can be chained, and toString prints every field for logging.
 */
package cn.zenvira.api.resp;

import com.alibaba.fastjson.annotation.JSONField;

public class SimpleDocumentResp {

    private Long id;
    /**
     * Read from and written to the JSON key task_id rather than the field name.
     */
    @JSONField(name = "task_id")
    private Long taskId;
    private String title;
    /**
     * Task and document states are kept as raw strings, so any value the server sends is accepted
     * unchanged.
     */
    @JSONField(name = "task_state")
    private String taskState;
    @JSONField(name = "document_state")
    private String documentState;

    public Long getId() {
        return id;
    }

    public SimpleDocumentResp setId(Long id) {
        this.id = id;
        return this;
    }

    public Long getTaskId() {
        return taskId;
    }

    public SimpleDocumentResp setTaskId(Long taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SimpleDocumentResp setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTaskState() {
        return taskState;
    }

    public SimpleDocumentResp setTaskState(String taskState) {
        this.taskState = taskState;
        return this;
    }

    public String getDocumentState() {
        return documentState;
    }

    public SimpleDocumentResp setDocumentState(String documentState) {
        this.documentState = documentState;
        return this;
    }

    @Override
    public String toString() {
        return "SimpleDocumentResp{" +
            "id=" + id +
            ", taskId=" + taskId +
            ", title='" + title + '\'' +
            ", taskState='" + taskState + '\'' +
            ", documentState='" + documentState + '\'' +
            '}';
    }
}
