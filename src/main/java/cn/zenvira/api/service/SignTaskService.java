/*
 * Declares calls that create, start and cancel signing tasks through the proxy library.
 * newSignTask is overloaded: one form uploads a file, and the other builds the task from a
 * template request.
 */
package cn.zenvira.api.service;

import cn.zenvira.api.annotation.ExcludeAuthParameter;
import cn.zenvira.api.req.SignTaskReq;
import cn.zenvira.api.req.TemplateSignTaskReq;
import cn.zenvira.api.resp.SignTaskResp;

import com.ifengxue.http.annotation.BodyType;
import com.ifengxue.http.annotation.Expensive;
import com.ifengxue.http.annotation.Get;
import com.ifengxue.http.annotation.Param;
import com.ifengxue.http.annotation.Post;
import com.ifengxue.http.annotation.Rest;

import java.io.File;

@Rest("https://api.zenvira.cn/v1/task")
public interface SignTaskService {

    /**
     * 创建新任务
     */
    @Post(value = "/", bodyType = BodyType.FORM_DATA)
    @ExcludeAuthParameter("file")
    SignTaskResp newSignTask(@Expensive SignTaskReq signTaskReq, @Param("file") File file);

    /**
     * No file is uploaded here, so nothing is excluded from signing.
     */
    @Post(value = "/template", bodyType = BodyType.FORM_DATA)
    SignTaskResp newSignTask(@Expensive TemplateSignTaskReq templateSignTaskReq);

    /**
     * 启动任务
     */
    @Get("/{taskID}/start")
    Long startSignTask(@Param("taskID") Long taskId);

    /**
     * 取消任务
     */
    @Get("/{taskID}/cancel")
    void cancelSignTask(@Param("taskID") Long taskId);
}
