/*
 * Contract for computing a value of type T partway between two endpoint values.
 */
package android.animation.ex;

public interface TypeEvaluator<T> {

	T evaluate(float fraction, T startValue, T endValue);
}
