/*
 * Annotation for methods holding an array of names, kept at runtime so reflection can read them.
 */
package cn.zenvira.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求接口排除验证参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExcludeAuthParameter {

    String[] value();
}
