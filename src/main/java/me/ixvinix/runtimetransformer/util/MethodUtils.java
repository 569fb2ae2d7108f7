package me.ixvinix.runtimetransformer.util;

import java.lang.reflect.Method;

import org.objectweb.asm.Type;

public class MethodUtils {

    // JVM descriptor, e.g. (III)V for void create(int, int, int).
    public static String getSignature(Method method) {
        return Type.getMethodDescriptor(method);
    }

}
