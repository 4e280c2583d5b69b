/*
 * Builds preconfigured proxies for the remote API services. The constructor checks the key pair
 * and creates one signing interceptor. Each newXxxService method passes its proxy to
 * configService. configService gives the proxy that interceptor, the public key header, the user
 * agent, the language header and a host made from the current host plus the service's own path.
 * Because the host is copied at creation time, setHost must come before the service calls it
 * should affect.
 */
package cn.zenvira.api;

import cn.zenvira.api.service.ApiHttpInterceptor;
import cn.zenvira.api.service.AttachmentService;
import cn.zenvira.api.service.DocumentService;
import cn.zenvira.api.service.DocumentTemplateService;
import cn.zenvira.api.service.SignTaskService;

import com.ifengxue.http.annotation.Rest;
import com.ifengxue.http.executor.HttpExecutorFactory;
import com.ifengxue.http.proxy.HttpClientConfig;
import com.ifengxue.http.proxy.RequestInvoker;

import java.net.URI;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;

/**
 * API服务的工厂类。
 */
public final class SdkServiceFactory {
    /**
     * Signature method names handed to the interceptor; the constructor starts with HMAC_SHA256,
     * and setSignatureMethod can switch to either.
     */
    public static final String HMAC_SHA1 = "HmacSHA1";
    public static final String HMAC_SHA256 = "HmacSHA256";

    private final String publicKey;

    private final String secretKey;

    /**
     * Created once per factory and added to every service it configures, so setSignatureMethod
     * acts on this one object that each service was given.
     */
    private ApiHttpInterceptor apiInterceptor;

    /**
     * API服务过程中使用的HOST
     */
    private String host = ServiceConstant.BASE_URI;

    static {
        // Runs once when the class loads; any failure is rethrown as a RuntimeException, which the
        // JVM reports as an ExceptionInInitializerError, so the factory class becomes unusable.
        try
        {
            KeyStore keyStore = KeyStore.getInstance("jks");
            // The keystore is read from the classpath, so it must be packaged alongside the
            // classes.
            keyStore.load(SdkServiceFactory.class.getClassLoader().getResourceAsStream("zenvira.cn.store"),
                "nopassword".toCharArray());

            // 只信任证书库中的证书
            SSLContext sslContext = SSLContexts.custom()
                .loadTrustMaterial(keyStore, null)
                .build();

            // The two nulls leave protocols and cipher suites at the JSSE defaults, while the
            // default hostname verifier still checks the server certificate against the host name.
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(
                sslContext,
                null,
                null,
                SSLConnectionSocketFactory.getDefaultHostnameVerifier()
            );

            HttpExecutorFactory httpExecutorFactory = new HttpExecutorFactory();
            httpExecutorFactory.setHttpClient(HttpClients.custom()
                .setSSLSocketFactory(
                    sslConnectionSocketFactory
                )
                .build());
        }
        catch (Exception e)
        {
            throw new RuntimeException("初始化证书失败！", e);
        }
    }


    /**
     * 这里需要设置公钥和私钥
     * @param publicKey 公钥
     * @param secretKey 私钥
     */
    public SdkServiceFactory(String publicKey, String secretKey){
        if(publicKey == null || publicKey.isEmpty()){
            throw new IllegalArgumentException("publicKey不合法");
        }

        if(secretKey == null || secretKey.isEmpty()){
            throw new IllegalArgumentException("secretKey不合法");
        }

        this.publicKey = publicKey;
        this.secretKey = secretKey;

        apiInterceptor = new ApiHttpInterceptor();
        apiInterceptor.setSignatureMethod(HMAC_SHA256);
        apiInterceptor.setSecretKey(secretKey);
    }


    /**
     * 模板服务类
     * @return
     */
    public DocumentTemplateService newDocumentTemplateService(){
        DocumentTemplateService service = RequestInvoker.create(DocumentTemplateService.class);
        // The cast relies on the proxy from RequestInvoker.create also implementing
        // HttpClientConfig; otherwise it throws ClassCastException.
        configService((HttpClientConfig) service);

        return service;
    }

    /**
     * 文档服务类
     * @return
     */
    public DocumentService newDocumentService(){
        DocumentService service = RequestInvoker.create(DocumentService.class);
        configService((HttpClientConfig) service);

        return service;
    }


    /**
     * 签署任务服务类
     * @return
     */
    public SignTaskService newSignTaskService(){
        SignTaskService service = RequestInvoker.create(SignTaskService.class);
        configService((HttpClientConfig) service);

        return service;
    }


    /**
     * 附件服务类
     * @return
     */
    public AttachmentService newAttachmentService(){
        AttachmentService service = RequestInvoker.create(AttachmentService.class);
        configService((HttpClientConfig) service);

        return service;
    }


    /**
     * 设置签名方值
     * @param signatureMethod 签名方式
     */
    public synchronized void setSignatureMethod(String signatureMethod){
        apiInterceptor.setSignatureMethod(signatureMethod);
    }

    /**
     * 设置API所使用的HOST
     * @param host API Host地址
     */
    public synchronized void setHost(String host){
        // Services created before this call keep the old value, because configService builds a new
        // host string for each service.
        this.host = host;
    }


    /**
     * Sets the user agent, the public-key header, the language header, the signing interceptor and
     * the host, with the service's @Rest path under it, on a newly created service.
     */
    private void configService(HttpClientConfig config){
        //这里需要设置UserAgent
        config.setUserAgent(ServiceConstant.USER_AGENT);
        config.addHeader(ServiceConstant.AUTHORIZATION_HEADER, publicKey);
        config.addHeader(ServiceConstant.ACCEPT_LANGUAGE_HEADER, "zh-CN");

        config.addInterceptor(apiInterceptor);

        // The library replaces the @Rest path with the host's path, so the host keeps the service's
        // path: the proxy's first interface is the service interface.
        Rest rest = config.getClass().getInterfaces()[0].getAnnotation(Rest.class);
        // For example, a @Rest value whose path is /v1/docs gives the current host followed by
        // /v1/docs; a host ending in a slash yields a doubled slash, and an interface without
        // @Rest leaves rest null, so this line throws NullPointerException.
        config.setHost(host + URI.create(rest.value()).getPath());
    }
}
