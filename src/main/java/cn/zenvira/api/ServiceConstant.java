package cn.zenvira.api;

/**
 * Shared constant values: the default host, the headers that SdkServiceFactory sets and the
 * signature parameter that ApiHttpInterceptor adds.
 */
public final class ServiceConstant {

    /**
     * 默认的API域名。
     */
    public static final String BASE_URI = "https://api.acme.example";

    /**
     * 默认的UserAgent
     */
    public static final String USER_AGENT = "Acme Api Java SDK 1.2.0";

    /**
     * 公钥的请求头名称
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * 返回语言的名称
     */
    public static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";


    /**
     * 签名参数
     */
    public static final String SIGNATURE_PARAMETER = "signature";
}
