/*
 * Runtime type annotation, inherited by subclasses, that reflection code can look for on a class;
 * its single flag defaults to true.
 */
package com.elrilio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要支援多语系的类别，加入 <code>@BindResource</code> 这个 Annotation，
 * 根据 <code>@Resource</code> 的配置将资源绑定给对应的成员对象。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindResource
{
    boolean value() default true;
}
