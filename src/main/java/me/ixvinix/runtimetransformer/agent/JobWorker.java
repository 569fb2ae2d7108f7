package me.ixvinix.runtimetransformer.agent;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public abstract class JobWorker {

    protected final Class<?> transformer;
    protected final Class<?> toTransform;

    protected JobWorker(Class<?> transformer, Class<?> toTransform) {
        this.transformer = transformer;
        this.toTransform = toTransform;
    }

    // JVM internal name, e.g. me/x/Foo.
    protected String geTargetName(Class<?> clazz) {
        return Type.getInternalName(clazz);
    }

    // An empty method with the same header as the given one, for the old body to be replayed into.
    protected MethodNode getMethodWriter(MethodNode method) {
        return new MethodNode(Opcodes.ASM9, method.access, method.name, method.desc, method.signature,
                method.exceptions.toArray(new String[0]));
    }

    public abstract void apply(ClassNode node);

}
