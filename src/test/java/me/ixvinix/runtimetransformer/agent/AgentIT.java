/*
 * Integration tests of the agent. One checks Color's rewritten behaviour inside this JVM. The
 * other starts child JVMs with faulty enhancers and checks what they print. start launches
 * example.Main with the agent jar and an enhancer name, merges stderr into stdout, and requires a
 * nonzero exit.
 */
package me.ixvinix.runtimetransformer.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import example.Color;
import me.ixvinix.runtimetransformer.annotation.EnumConstructor;
import me.ixvinix.runtimetransformer.annotation.EnumEnhancer;

import org.junit.jupiter.api.Test;

// Runs in a JVM started with the built jar as -javaagent, given example.ColorEnhancer (see pom.xml).
class AgentIT {

    @Test
    void valueOfGivesTheConstantOrANewInstance() {
        assertSame(Color.RED, Color.valueOf("RED"));

        // An unknown name does not throw here; it yields a new instance whose name, ordinal and
        // components are asserted, while values() still lists only the three declared constants.
        Color absent = Color.valueOf("PURPLE");
        assertEquals("X_ITEM", absent.name());
        assertEquals(Color.values().length + 1, absent.ordinal());
        assertArrayEquals(new int[] {0, 1, 0}, new int[] {absent.red, absent.green, absent.blue});
        assertArrayEquals(new Color[] {Color.RED, Color.GREEN, Color.BLUE}, Color.values());
    }

    @Test
    void startFailsWithTheWorkersMessage() throws Exception {
        assertTrue(start(Unmarked.class).contains("Cannot find enum constructor method annotation"));
        assertTrue(start(Mismatched.class).contains("Cannot find given constructor in target"));
    }

    private static String start(Class<?> enhancer) throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("agent.jar") + "=" + enhancer.getName(),
                "-cp", "target/test-classes", "example.Main", "RED")
                .redirectErrorStream(true).start();
        // Reading all output before waitFor drains the pipe, so the child cannot block on a full
        // buffer.
        String output = new String(process.getInputStream().readAllBytes());
        assertNotEquals(0, process.waitFor(), output);
        return output;
    }

    @EnumEnhancer(Color.class)
    static class Unmarked {
        void create(int red, int green, int blue) {
        }
    }

    /**
     * Its annotated method takes one int while Color's constructor takes three, so no match is
     * found.
     */
    @EnumEnhancer(Color.class)
    static class Mismatched {
        @EnumConstructor
        void create(int red) {
        }
    }

}
