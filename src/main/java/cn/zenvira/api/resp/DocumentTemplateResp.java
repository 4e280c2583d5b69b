/*
 * A document template of the caller's, as the service returns it.
 */
package cn.zenvira.api.resp;

public class DocumentTemplateResp {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "DocumentTemplateResp{" +
            "id=" + id +
            ", name='" + name + '\'' +
            '}';
    }
}
