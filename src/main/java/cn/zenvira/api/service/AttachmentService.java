/*
 * Declares attachment calls that the HTTP proxy library turns into requests under the @Rest base.
 * @Param values fill the {taskID} and {documentID} placeholders or become request parameters.
 */
package cn.zenvira.api.service;

import cn.zenvira.api.annotation.ExcludeAuthParameter;

import com.ifengxue.http.annotation.BodyType;
import com.ifengxue.http.annotation.Get;
import com.ifengxue.http.annotation.Param;
import com.ifengxue.http.annotation.Post;
import com.ifengxue.http.annotation.ResponseType;
import com.ifengxue.http.annotation.Rest;
import com.ifengxue.http.parser.FilenameInputStream;

import java.io.File;

@Rest("https://api.zenvira.cn/v1/attachment")
public interface AttachmentService {


    /**
     * The file is excluded from signing but still uploaded as form data, and the reply is read as
     * text.
     */
    @Post(value = "/task/{taskID}/", bodyType = BodyType.FORM_DATA, responseType = ResponseType.TEXT)
    @ExcludeAuthParameter("attachment")
    String addAttachment(@Param("taskID") Long taskId, @Param("attachment") File attachment);

    @Get("/task/{taskID}/delete")
    void deleteAttachment(@Param("taskID") Long taskId, @Param("attachmentId") String attachmentId);

    /**
     * 下载附件
     */
    @Get(value = "/document/{documentID}/download", responseType = ResponseType.STREAM)
    FilenameInputStream downloadAttachment(@Param("documentID") Long documentId);


}
