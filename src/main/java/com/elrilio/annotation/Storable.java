/*
 * Runtime field annotation with three flags, for storing the field and for XML and JSON
 * conversion, each default true, plus an optional name that defaults to empty.
 */
package com.elrilio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本 Annotation 使用在成员属性上，指定本成员是否要储存，<br>
 * 以及能否对它进行XML或JSON的转换
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Storable
{
    boolean value() default true;
    boolean xml() default true;
    boolean json() default true;
    String name() default "";
}
