package example;

import me.ixvinix.runtimetransformer.annotation.EnumConstructor;
import me.ixvinix.runtimetransformer.annotation.EnumEnhancer;

@EnumEnhancer(Color.class)
public class ColorEnhancer {

    // Only its parameters count: they mirror Color's constructor.
    @EnumConstructor
    void create(int red, int green, int blue) {
    }
}
