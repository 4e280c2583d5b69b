/*
 * A sign task as the service returns it, with the documents that it holds.
 */
package cn.zenvira.api.resp;

import java.util.List;

/**
 * A fastjson bean for the data of a task reply. No field carries a JSONField, so the JSON keys are
 * the field names as written.
 */
public class SignTaskResp {

    private Long id;
    private String title;
    /**
     * SdkServiceFactoryTest compares this with SignTaskState.SAVE.getValue() for a task that was
     * made without being started.
     */
    private String state;
    /**
     * The tests take get(0) as the task's single document and use its id for signing and download.
     */
    private List<SimpleDocumentResp> documents;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<SimpleDocumentResp> getDocuments() {
        return documents;
    }

    public void setDocuments(List<SimpleDocumentResp> documents) {
        this.documents = documents;
    }

    @Override
    public String toString() {
        return "SignTaskResp{" +
            "id=" + id +
            ", title='" + title + '\'' +
            ", state='" + state + '\'' +
            ", documents=" + documents +
            '}';
    }
}
