/*
 * For each argument, prints the Color that valueOf returns with its name, ordinal and components,
 * then prints every value.
 */
package example;

import java.util.Arrays;

public class Main {

    public static void main(String[] args) {
        for (String arg : args) {
            Color color = Color.valueOf(arg);
            System.out.println(arg + " -> " + color.name() + " (ordinal " + color.ordinal() + ") "
                    + color.red + " " + color.green + " " + color.blue);
        }
        System.out.println(Arrays.toString(Color.values()));
    }
}
