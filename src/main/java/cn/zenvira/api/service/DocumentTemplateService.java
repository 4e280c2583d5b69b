/*
 * Declares calls that upload, list and delete document templates through the proxy library, each
 * mapped to a path under the @Rest base.
 */
package cn.zenvira.api.service;

import cn.zenvira.api.annotation.ExcludeAuthParameter;
import cn.zenvira.api.resp.DocumentTemplateResp;

import com.ifengxue.http.annotation.BodyType;
import com.ifengxue.http.annotation.Get;
import com.ifengxue.http.annotation.Param;
import com.ifengxue.http.annotation.Post;
import com.ifengxue.http.annotation.Rest;

import java.io.File;
import java.util.List;

@Rest("https://api.zenvira.cn/v1/document/template/")
public interface DocumentTemplateService {

    /**
     * 添加文档模版
     */
    @Post(value = "/", bodyType = BodyType.FORM_DATA)
    @ExcludeAuthParameter("file")
    DocumentTemplateResp newTemplate(@Param("file") File file);

    @Get("/")
    List<DocumentTemplateResp> listAllTemplate();

    @Get("/{templateID}/delete")
    void deleteTemplate(@Param("templateID") Long templateId);
}
