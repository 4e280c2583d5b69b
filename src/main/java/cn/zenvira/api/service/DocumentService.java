/*
 * Declares document calls that sign, reject, fetch details, list documents being signed and
 * download a document, each mapped by the proxy library to a path under the @Rest base. The
 * {documentID} placeholder is filled from the matching @Param.
 */
package cn.zenvira.api.service;

import cn.zenvira.api.req.SignDocumentReq;
import cn.zenvira.api.resp.DocumentFlowPageResp;
import cn.zenvira.api.resp.DocumentResp;

import com.ifengxue.http.annotation.BodyType;
import com.ifengxue.http.annotation.Expensive;
import com.ifengxue.http.annotation.Get;
import com.ifengxue.http.annotation.Param;
import com.ifengxue.http.annotation.Post;
import com.ifengxue.http.annotation.ResponseType;
import com.ifengxue.http.annotation.Rest;
import com.ifengxue.http.parser.FilenameInputStream;

@Rest("https://api.zenvira.cn/v1/document/")
public interface DocumentService {

    /**
     * 签字
     */
    @Post(value = "/{documentID}/signature", bodyType = BodyType.FORM_DATA)
    void signDocument(@Param("documentID") Long documentId, @Expensive SignDocumentReq signDocumentReq);

    /**
     * 拒签
     *
     * @param remark 拒签理由
     */
    @Post(value = "/{documentID}/reject", bodyType = BodyType.FORM_DATA)
    void rejectSignDocument(@Param("documentID") Long documentId, @Param("remark") String remark);

    /**
     * 获取文档详情
     */
    @Get("/{documentID}")
    DocumentResp getDocumentInfo(@Param("documentID") Long documentId);

    /**
     * 流程签名列表
     */
    @Get(value = "/signing", bodyType = BodyType.X_WWW_FORM_URLENCODED)
    DocumentFlowPageResp flowSigningListDocument(@Param("sendedAt") Long sendedAt, @Param("pageSize") Integer pageSize);


    /**
     * 下载单个文档
     */
    @Get(value = "/{documentID}/download", responseType = ResponseType.STREAM)
    FilenameInputStream downloadDocument(@Param("documentID") Long documentId);
}
