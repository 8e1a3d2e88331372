/*
 * Runtime field annotation carrying one int, default -1, that reflection code can read to decide
 * what to assign to the field.
 */
package com.elrilio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 在成员属性( Field )上使用，将依照本 Annotation 设定的值，去设定对象的属性
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Resource
{
    int value() default -1;
}
