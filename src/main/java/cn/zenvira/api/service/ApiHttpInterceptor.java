/*
 * Signs outgoing requests and unwraps replies for the proxied service interfaces. beforeRequest
 * derives the host and path from the URL, then adds signature, timestamp and signatureMethod
 * parameters computed by ApiSignature over the remaining parameters. beforeParse raises server
 * errors and returns null without reading octet-stream downloads. For JSON replies it reads the
 * Response envelope, raising its error or parsing its data into the method's return type.
 * setSignatureMethod and setSecretKey must be called before the first request.
 */
package cn.zenvira.api.service;

import cn.zenvira.api.ServiceConstant;
import cn.zenvira.api.ZenviRaException;
import cn.zenvira.api.annotation.ExcludeAuthParameter;
import cn.zenvira.api.resp.Response;

import com.alibaba.fastjson.JSON;
import com.ifengxue.http.HttpClientException;
import com.ifengxue.http.annotation.BodyType;
import com.ifengxue.http.annotation.ResponseType;
import com.ifengxue.http.executor.HttpExecutor;
import com.ifengxue.http.executor.Request;
import com.ifengxue.http.parser.BeanParserFactory;
import com.ifengxue.http.parser.HttpParser;
import com.ifengxue.http.parser.JsonHttpParser;
import com.ifengxue.http.proxy.Interceptor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

public class ApiHttpInterceptor implements Interceptor {
    private final BeanParserFactory beanParserFactory = new BeanParserFactory();
    private String signatureMethod;
    private String secretKey;

    @Override
    public <T> T beforeRequest(Method method, Request request, BodyType bodyType, ResponseType responseType, HttpExecutor httpExecutor) throws HttpClientException {
        // A copy is signed, so excluded entries such as uploaded files are dropped only from the
        // signed set and still go out with the request.
        Map<String, Object> parameterMap = new HashMap<>(request.getParameterMap());
        if (method.isAnnotationPresent(ExcludeAuthParameter.class)) {
            String[] excludeParameters = method.getAnnotation(ExcludeAuthParameter.class).value();
            Arrays.stream(excludeParameters).forEach(parameterMap::remove);
        }
        String host;
        String uri;
        try {
            URL url = new URL(request.getUrl());
            host = url.getHost();
            if ("http".equals(url.getProtocol()) && url.getPort() != 80 && url.getPort() != -1) {
                host = host + ":" + url.getPort();
            }
            if ("https".equals(url.getProtocol()) && url.getPort() != 443 && url.getPort() != -1) {
                host = host + ":" + url.getPort();
            }
            uri = url.getPath();
            // An empty path, as in a URL with nothing after the host, is signed as a single slash.
            if (uri.isEmpty()) {
                uri = "/";
            }
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        // The signature is built without a timestamp, so createSignature fills in the current time
        // and stores it back on this object. That is why getTimestamp below must be read only
        // after that call.
        ApiSignature.Signature signature = new ApiSignature.Signature(request.getMethod(), host, uri, signatureMethod, createStringParameterMap(parameterMap));
        request.getParameterMap().put(ServiceConstant.SIGNATURE_PARAMETER, ApiSignature.createSignature(signature, secretKey));
        request.getParameterMap().put(ApiSignature.TIMESTAMP_PARAMETER_KEY, signature.getTimestamp());
        request.getParameterMap().put(ApiSignature.SIGNATURE_METHOD_KEY, signature.getSignatureMethod());
        return null;
    }

    @Override
    public <T> T beforeParse(Method method, Request request, BodyType bodyType, ResponseType responseType, CloseableHttpResponse closeableHttpResponse, HttpParser httpParser) throws HttpClientException, IOException {
        // Any status of 500 or above is raised as an exception carrying the URL and status, before
        // the body is read.
        if (closeableHttpResponse.getStatusLine().getStatusCode() >= 500) {
            throw new ZenviRaException(String.format("严重错误！请求URL=%s，错误代码=%s", request.getUrl(), closeableHttpResponse.getStatusLine().getStatusCode()));
        }
        if (method.getReturnType() == InputStream.class
            && responseType == ResponseType.STREAM
            && closeableHttpResponse.containsHeader("Content-Type")
            && closeableHttpResponse.getFirstHeader("Content-Type").getValue().equals(ContentType.APPLICATION_OCTET_STREAM.getMimeType())) {
            return null;
        }
        // Either a JSON parser chosen for the method or a JSON content type routes the body
        // through the Response envelope; a reply without a content type goes to the method's own
        // parser. A void method stops after the error check.
        if (httpParser instanceof JsonHttpParser
            || closeableHttpResponse.containsHeader("Content-Type")
            && closeableHttpResponse.getFirstHeader("Content-Type").getValue().contains(ContentType.APPLICATION_JSON.getMimeType())) {
            Response response = JSON.parseObject(EntityUtils.toString(closeableHttpResponse.getEntity(), StandardCharsets.UTF_8), Response.class);
            if ("error".equals(response.getStatus())) {
                throw new ZenviRaException(request.getUrl(), response);
            }
            if (method.getReturnType() == void.class)
                return null;
            return (T) beanParserFactory.getBeanParser(method).parse(response.getData(), method);
        }
        return null;
    }

    public void setSignatureMethod(String signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    private Map<String, String> createStringParameterMap(Map<String, Object> parameterMap) {
        Map<String, String> newParameterMap = new HashMap<>(parameterMap.size());
        // Null values become empty strings, so every parameter can be URL-encoded and signed.
        parameterMap.forEach((key, value) -> newParameterMap.put(key, Optional.ofNullable(value).map(Object::toString).orElse("")));
        return newParameterMap;
    }
}
