/*
 * Looks up an enum constant by name with Enum.valueOf, and returns the caller's fallback instead
 * of throwing when the lookup fails.
 */
package me.ixvinix.runtimetransformer.agent;

public class EnumInjector {

    public static <T extends Enum<T>> T valueOf(Class<T> enumClass, String name, T absent) {
        System.out.println("Is it possible to create new enum here?");
        try {
            return Enum.valueOf(enumClass, name);
        } catch (Exception e) {
            System.out.println("returning absent");
            return absent;
        }
    }

}
