/*
 * Installs a Java agent at JVM startup that rewrites one class: the one named by the @EnumEnhancer
 * annotation on the enhancer class given as the agent argument. premain loads the enhancer, parses
 * its bytecode into a tree and hands both to a worker. A retransform-capable transformer then
 * parses the target's bytes, lets the worker edit the tree, and writes it back with recomputed
 * stack and local sizes. An exception from the transformer is kept so premain can rethrow it and
 * fail startup.
 */
package me.ixvinix.runtimetransformer.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import me.ixvinix.runtimetransformer.annotation.EnumEnhancer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

public class Agent {

    // args: the fully qualified name of one @EnumEnhancer class.
    public static void premain(String args, Instrumentation inst) throws Exception {
        Class<?> enhancer = Class.forName(args);
        Class<?> target = enhancer.getAnnotation(EnumEnhancer.class).value();
        ClassNode enhancerNode = new ClassNode();
        // ClassReader(String) finds the class file by name through the system class loader, so the
        // dotted argument works here too.
        new ClassReader(args).accept(enhancerNode, 0);
        EnumWorker worker = new EnumWorker(enhancer, target, enhancerNode);

        // The JVM swallows what transform throws, so keep it and throw it once retransformed.
        RuntimeException[] failure = new RuntimeException[1];
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // Returning null leaves every other class as loaded; only the target's
                // retransformation is rewritten.
                if (redefined != target)
                    return null;
                try {
                    ClassNode node = new ClassNode();
                    new ClassReader(bytes).accept(node, 0);
                    worker.apply(node);
                    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                    node.accept(writer);
                    return writer.toByteArray();
                } catch (RuntimeException e) {
                    failure[0] = e;
                    throw e;
                }
            }
        }, true);
        inst.retransformClasses(target);
        if (failure[0] != null)
            throw failure[0];
    }

}
