/*
 * Checks that FloatEvaluator interpolates linearly across mixed Number types, for example 10 +
 * 0.25 × (20 − 10) = 12.5.
 */
package android.animation.ex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatEvaluatorTest {

    @Test
    public void evaluateInterpolatesBetweenStartAndEnd() {
        FloatEvaluator evaluator = new FloatEvaluator();
        assertEquals(12.5f, evaluator.evaluate(0.25f, 10, 20), 0f);
        assertEquals(-5f, evaluator.evaluate(0.5f, 10.0, -20L), 0f);
    }
}
