/*
 * Unit tests of Calculator driven through its public calls, keying numbers one character at a time
 * with append. Functions and operators act on the keyed number, and invalid results come back as
 * Calculator.CalculatorException.
 */
package com.pelrotia.app.grade4.math.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Rules of the calculator engine, driven in the order CalculatorFragment calls it.
 */
public class CalculatorTest {

    private final Calculator calculator = new Calculator(null);

    private void key(String digits) {
        for (char c : digits.toCharArray()) {
            calculator.append(String.valueOf(c));
        }
    }

    @Test
    public void inverseTrigonometryAndRounding() throws Exception {
        calculator.setDegrees(true);
        key("180");
        // In floating point, sin of 180 degrees is about 1.2e-16 rather than 0, so format must
        // round it to "0".
        assertEquals("0", calculator.format(calculator.applyFunction("sin")));
        key("90");
        try {
            calculator.applyFunction("tan");
            fail("tan(90 degrees) must not give a number");
        } catch (Calculator.CalculatorException expected) {
            // CalculatorFragment.showError starts over.
            calculator.clear(true);
        }

        // With inverse on, tan becomes arctangent: atan(1) is 45 in degrees and PI/4 in radians.
        calculator.setInverse(true);
        key("1");
        assertEquals(45.0, calculator.applyFunction("tan"), 1e-12);
        calculator.setDegrees(false);
        key("1");
        assertEquals(Math.PI / 4, calculator.applyFunction("tan"), 1e-12);
        // asin(2) has no real value, because a sine only takes values from -1 to 1.
        key("2");
        try {
            calculator.applyFunction("sin");
            fail("asin(2) must not give a number");
        } catch (Calculator.CalculatorException expected) {
        }
    }

    @Test
    public void recalledMemoryIsTheNextOperand() throws Exception {
        key("5");
        calculator.addToMemory();
        // clear(true) leaves memory alone; getMemory still reads 5 after it.
        calculator.clear(true);
        key("2");
        calculator.applyOperator("*");
        assertEquals(5.0, calculator.getMemory(), 0);
        // No number follows the operator, yet "2 *" gives 10, so the stored 5 is taken as the
        // second operand.
        calculator.calculate();
        assertEquals("10", calculator.getValueText().toString());
    }

    @Test
    public void signAndBackspaceEditTheKeyedNumber() throws Exception {
        key("5");
        calculator.negate();
        assertEquals("-5", calculator.getValueText().toString());
        key("3");
        assertEquals("-53", calculator.getInputText().toString());
        // The two deletes remove 3 and then 5, and the display falls back to "0" rather than "-"
        // or an empty string.
        calculator.deleteLast();
        calculator.deleteLast();
        assertEquals("0", calculator.getInputText().toString());
        // The second point is ignored, so "0.5." reads 0.5.
        key("0.5.");
        assertEquals("0.5", calculator.getInputText().toString());
    }
}
