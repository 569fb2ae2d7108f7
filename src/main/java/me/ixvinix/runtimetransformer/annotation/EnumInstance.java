/*
 * Holds a constant's name and its integer constructor arguments; only the name has an accessor.
 */
package me.ixvinix.runtimetransformer.annotation;

public class EnumInstance {

    private final String name;
    private final int[] arguments;

    public EnumInstance(String name, int... arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

}
