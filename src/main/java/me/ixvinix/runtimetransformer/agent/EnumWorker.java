/*
 * Rewrites a target enum class with ASM so that a failed valueOf lookup returns a newly
 * constructed instance instead of throwing. The constructor finds the transformer method annotated
 * with EnumConstructor and keeps its descriptor. apply then records the target's existing
 * constants, finds the matching target constructor, and replaces the values and valueOf methods
 * with rewritten copies. Because values is filled only by apply, the duplicate check in
 * appendEnumFields depends on apply running first.
 */
package me.ixvinix.runtimetransformer.agent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import me.ixvinix.runtimetransformer.annotation.EnumConstructor;
import me.ixvinix.runtimetransformer.annotation.EnumInstance;
import me.ixvinix.runtimetransformer.util.MethodUtils;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

public class EnumWorker extends JobWorker {

    /**
     * Flags that a compiler-generated enum constant field carries: public static final enum.
     */
    private static final int ENUM_ACCESS = Opcodes.ACC_ENUM | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL | Opcodes.ACC_PUBLIC;
    /**
     * Names of the target's existing enum constants, filled by apply and used for the duplicate
     * check and the fallback ordinal.
     */
    private final Set<String> values;
    private final List<EnumInstance> items;
    /**
     * Descriptor of the annotated transformer method, which apply compares against each target
     * constructor's signature.
     */
    private final String constructor;

    public EnumWorker(Class<?> transformer, Class<?> toTransform, ClassNode transformerNode) {
        super(transformer, toTransform);
        this.values = new HashSet<>();
        this.items = new ArrayList<>();
        Method[] methods = transformer.getDeclaredMethods();
        // getDeclaredMethods returns methods in no particular order, so if several methods are
        // annotated, which one is chosen is not fixed.
        Optional<Method> target = Arrays.stream(methods)
                .filter(method -> method.isAnnotationPresent(EnumConstructor.class))
                .findFirst();

        if (target.isEmpty())
            throw new RuntimeException("Cannot find enum constructor method annotation");

        Method method = target.get();
        // Matches by name and by the descriptor that MethodUtils.getSignature gives; orElseThrow
        // throws NoSuchElementException when no node matches.
        MethodNode methodNode = transformerNode.methods.stream()
                .filter(node -> node != null && method.getName().equals(node.name) && MethodUtils.getSignature(method).equals(node.desc))
                .findAny().orElseThrow();

        this.constructor = methodNode.desc;

        this.items.add(new EnumInstance("X_ITEM", -1, 64, 0));
    }


    private void appendEnumFields(List<FieldNode> fields) {
        String targetName = "L" + geTargetName(toTransform) + ";";
        for (EnumInstance item : this.items) {
            String name = item.getName();
            // Only names already present in the target are rejected.
            if (values.contains(name))
                throw new RuntimeException("Duplicate name " + name);

            FieldNode node = new FieldNode(ENUM_ACCESS, name, targetName, null, null);
            fields.add(node);
        }
    }

    private MethodNode injectValues(MethodNode method) {
        System.out.println("start inject");
        // The original method is replayed into this node, which then replaces it in the class.
        MethodNode writer = this.getMethodWriter(method);
        method.accept(new MethodVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitInsn(int opcode) {
                // Each ARETURN is only logged and every instruction is forwarded unchanged, so the
                // rewritten values behaves like the original.
                if (opcode == Opcodes.ARETURN)
                    System.out.println("inject point");
                super.visitInsn(opcode);
            }

        });
        return writer;
    }

    private MethodNode injectValueOf(MethodNode method, final String desc) {
        System.out.println("start inject valueOf");
        String typeName = geTargetName(toTransform);

        MethodNode writer = this.getMethodWriter(method);
        method.accept(new MethodVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
                // Redirect Enum.valueOf to EnumInjector.valueOf, passing a newly constructed instance as fallback
                if (opcode == Opcodes.INVOKESTATIC && owner.equals("java/lang/Enum") && name.equals("valueOf")) {
                    // Builds the fallback on the stack above the Class and String already pushed
                    // for Enum.valueOf: name, ordinal and three int constants, so desc must take
                    // those five arguments.
                    super.visitTypeInsn(Opcodes.NEW, typeName);
                    super.visitInsn(Opcodes.DUP);
                    super.visitLdcInsn("X_ITEM");
                    // The ordinal argument; with three existing constants this pushes 4.
                    super.visitLdcInsn(values.size() + 1);
                    super.visitInsn(Opcodes.ICONST_0);
                    super.visitInsn(Opcodes.ICONST_1);
                    super.visitInsn(Opcodes.ICONST_0);
                    super.visitMethodInsn(Opcodes.INVOKESPECIAL, typeName, "<init>", desc, false);
                    // Keeps the INVOKESTATIC opcode, now taking the Class, the String and the
                    // fallback instance as its three arguments.
                    super.visitMethodInsn(opcode, "me/ixvinix/runtimetransformer/agent/EnumInjector", name, "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/Enum;)Ljava/lang/Enum;", false);
                } else {
                    super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
                }
            }
        });
        return writer;
    }

    @Override
    public void apply(ClassNode node) {
        // The enum's constants, so the fallback's ordinal lies past them all.
        for (FieldNode field : node.fields) {
            if ((field.access & Opcodes.ACC_ENUM) != 0)
                values.add(field.name);
        }
        String desc = null;

        for (MethodNode method : node.methods) {
            if (method.name.equals("<init>") && constructor.equals(method.signature))
                desc = method.desc;
        }
        if (desc == null)
            throw new RuntimeException("Cannot find given constructor in target");

        // An indexed loop, so each rewritten node replaces the original at the same position.
        for (int i = 0; i < node.methods.size(); ++i) {
            MethodNode method = node.methods.get(i);
            // For a target a/B this matches ()[La/B; and, below, (Ljava/lang/String;)La/B;.
            if (method.name.equals("values") && method.desc.equals("()[L" + geTargetName(toTransform) + ";")) {
                node.methods.set(i, injectValues(method));
            } else if (method.name.equals("valueOf") && method.desc.equals("(Ljava/lang/String;)L" + geTargetName(toTransform) + ";")) {
                node.methods.set(i, injectValueOf(method, desc));
            }
        }
    }

}
