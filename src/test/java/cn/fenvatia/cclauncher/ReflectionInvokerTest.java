/*
 * Exercises the ReflectionInvoker singleton on two nested classes, where Child inherits Base's
 * private field and method, so each lookup has to reach the superclass. It checks method calls
 * given a Class or a class name, and field reads and writes at both levels. It also checks that
 * each kind of miss returns null or leaves the field as it was.
 */
package cn.fenvatia.cclauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionInvokerTest {
    static class Base {
        private String name = "base";

        private String greet(String who) {
            return "hello " + who + " from " + name;
        }
    }

    static class Child extends Base {
        private int count = 1;

        private int times(int factor) {
            return count * factor;
        }
    }

    private final ReflectionInvoker invoker = ReflectionInvoker.getInstance();

    @Test
    public void invokesPrivateAndInheritedMethodsByClassOrClassName() {
        Child child = new Child();
        // With the parameter types given, times(int) returns 1 × 6 = 6. The greet calls pass null
        // types and still reach Base's private method.
        assertEquals(6, invoker.invokeMethod(child, Child.class, "times",
                new Object[] { 6 }, new Class<?>[] { int.class }));
        assertEquals("hello you from base", invoker.invokeMethod(child, Child.class, "greet",
                new Object[] { "you" }, null));
        assertEquals("hello me from base", invoker.invokeMethod(child, Child.class.getName(), "greet",
                new Object[] { "me" }, null));
    }

    @Test
    public void getsAndSetsPrivateAndInheritedFields() {
        Child child = new Child();
        assertEquals(1, invoker.getFieldValue(child, "count"));
        invoker.setFieldValue(child, "count", 3);
        invoker.setFieldValue(child, "name", "child");
        assertEquals(3, invoker.getFieldValue(child, "count"));
        assertEquals("child", invoker.getFieldValue(child, "name"));
    }

    @Test
    public void notFoundGivesNullAndChangesNothing() {
        Child child = new Child();
        assertNull(invoker.invokeMethod(child, "cn.fenvatia.NoSuchClass", "greet", new Object[] { "x" }, null));
        assertNull(invoker.invokeMethod(child, Child.class, "noSuchMethod", new Object[0], null));
        // An argument that cannot go to times(int) also gives null rather than an exception.
        assertNull(invoker.invokeMethod(child, Child.class, "times", new Object[] { "not an int" }, null));
        assertNull(invoker.getFieldValue(child, "noSuchField"));
        // A null target gives null on a read and is ignored on a write.
        assertNull(invoker.getFieldValue(null, "count"));
        invoker.setFieldValue(child, "noSuchField", 5);
        invoker.setFieldValue(null, "count", 5);
        // count still reads 1, so neither failed write changed it.
        assertEquals(1, invoker.getFieldValue(child, "count"));
    }
}
