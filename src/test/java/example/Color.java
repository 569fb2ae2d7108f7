/*
 * Enum of three colours with fixed red, green and blue components, and the enhancer's target.
 */
package example;

public enum Color {
    RED(255, 0, 0), GREEN(0, 255, 0), BLUE(0, 0, 255);

    public final int red;
    public final int green;
    public final int blue;

    Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
