package me.ixvinix.runtimetransformer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to add new items to an enum. If you wish to transform from an enum to an enum of the same type
 * (transforming constants to subclasses -- for example), use {@link me.ixvinix.runtimetransformer.annotation.Transformer}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnumEnhancer {

    /**
     * Required: it has no default, so every use must name a class.
     */
    Class<?> value();

}
