package com.pelrotia.app.grade4.math.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The calculator engine, driven in the order CalculatorFragment calls it.
 */
public class CalculatorTest {

    private final Calculator calculator = new Calculator(null);

    private void key(String digits) {
        for (char c : digits.toCharArray()) {
            calculator.append(String.valueOf(c));
        }
    }

    /** The "=" key: CalculatorFragment.evaluate calculates, then clears all but the result. */
    private String equals() throws Calculator.CalculatorException {
        calculator.calculate();
        String shown = calculator.getValueText().toString();
        calculator.clear(false);
        return shown;
    }

    @Test
    public void twelveTimesThreePlusFourGives84() throws Exception {
        key("3");
        assertEquals(3.0, calculator.applyOperator("+"), 0);
        key("4");
        assertEquals("7", equals());
        assertEquals(7.0, calculator.applyOperator("*"), 0);
        key("12");
        assertEquals("84", equals());
    }

    @Test
    public void operatorsApplyInTheOrderKeyed() throws Exception {
        key("3");
        calculator.applyOperator("+");
        key("4");
        assertEquals(7.0, calculator.applyOperator("*"), 0);
        key("12");
        assertEquals("84", equals());
    }

    @Test
    public void trigonometryInDegreesAndRadians() throws Exception {
        calculator.setDegrees(true);
        key("30");
        assertEquals(0.5, calculator.applyFunction("sin"), 1e-12);
        key("180");
        assertEquals("0", calculator.format(calculator.applyFunction("sin")));

        calculator.setDegrees(false);
        calculator.enterPi();
        assertEquals(-1.0, calculator.applyFunction("cos"), 1e-12);

        calculator.setInverse(true);
        key("1");
        assertEquals(Math.PI / 4, calculator.applyFunction("tan"), 1e-12);
        calculator.setDegrees(true);
        key("1");
        assertEquals(45.0, calculator.applyFunction("tan"), 1e-12);
    }

    @Test
    public void divisionByZeroIsAnError() throws Exception {
        key("12");
        calculator.applyOperator("/");
        key("0");
        try {
            calculator.calculate();
            fail("12/0 must not give a number");
        } catch (Calculator.CalculatorException expected) {
        }
        key("0");
        try {
            calculator.applyFunction("inverse");
            fail("1/0 must not give a number");
        } catch (Calculator.CalculatorException expected) {
        }
    }

    @Test
    public void recalledMemoryIsTheNextOperand() throws Exception {
        key("5");
        calculator.addToMemory();
        calculator.clear(true);
        key("2");
        calculator.applyOperator("*");
        assertEquals(5.0, calculator.getMemory(), 0);
        assertEquals("10", equals());
    }

    @Test
    public void signAndBackspaceEditTheKeyedNumber() throws Exception {
        key("5");
        calculator.negate();
        assertEquals("-5", calculator.getValueText().toString());
        key("3");
        assertEquals("-53", calculator.getInputText().toString());
        calculator.deleteLast();
        calculator.deleteLast();
        assertEquals("0", calculator.getInputText().toString());
    }
}
