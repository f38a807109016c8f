package com.pelrotia.app.grade4.math.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The engine of the calculator panel. Operators apply in the order they are keyed, as on a pocket
 * calculator: 3 + 4 x 12 = gives 84. Functions apply at once to the number on the screen.
 */
public class Calculator {

    public static class CalculatorException extends Exception {
        public CalculatorException(String message) {
            super(message);
        }
    }

    private static final MathContext DISPLAY_PRECISION = new MathContext(12);

    /** The digits keyed for the current number. */
    private final StringBuilder input = new StringBuilder();
    /** A number given by a function, pi, the memory or a sign change, in place of keyed digits. */
    private Double entry;
    /** The result so far: the left operand of the pending operator, or the last result. */
    private double value = 0;
    private String operator;
    private Double memory;
    private boolean degrees = true;
    private boolean inverse = false;

    public Calculator(Context context) {
    }

    /**
     * Appends a digit or the decimal point to the number being keyed.
     */
    public void append(String key) {
        entry = null;
        if (".".equals(key)) {
            if (input.indexOf(".") >= 0) {
                return;
            }
            if (input.length() == 0 || "-".equals(input.toString())) {
                input.append('0');
            }
        } else if ("0".equals(input.toString()) || "-0".equals(input.toString())) {
            input.setLength(input.length() - 1);
        }
        input.append(key);
    }

    public CharSequence getInputText() {
        return input.length() == 0 ? "0" : input.toString();
    }

    /**
     * The number entered last, or the result when none was entered since.
     */
    public CharSequence getValueText() {
        Double operand = currentOperand();
        return format(operand != null ? operand : value);
    }

    /**
     * At most 12 significant digits, with no trailing zeros.
     */
    public String format(double number) {
        if (number == 0) {
            return "0";
        }
        BigDecimal rounded = new BigDecimal(number).round(DISPLAY_PRECISION).stripTrailingZeros();
        if (Math.abs(number) >= 1e15 || Math.abs(number) < 1e-9) {
            return rounded.toString();
        }
        return rounded.toPlainString();
    }

    /**
     * Memory recall: the stored number, if any, also becomes the current number.
     */
    public Double getMemory() {
        if (memory != null) {
            input.setLength(0);
            entry = memory;
        }
        return memory;
    }

    public void setMemory(Double memory) {
        this.memory = memory;
    }

    public void addToMemory() {
        memory = (memory == null ? 0 : memory) + displayedNumber();
    }

    public void subtractFromMemory() {
        memory = (memory == null ? 0 : memory) - displayedNumber();
    }

    /**
     * Drops the number being entered; the pending operation stays.
     */
    public void clearEntry() {
        input.setLength(0);
        entry = null;
    }

    /**
     * Removes the last keyed character. Returns false when nothing was being keyed.
     */
    public boolean deleteLast() {
        if (input.length() == 0) {
            return false;
        }
        input.setLength(input.length() - 1);
        if ("-".equals(input.toString())) {
            input.setLength(0);
        }
        return true;
    }

    /**
     * Changes the sign of the number on the screen.
     */
    public void negate() {
        if (input.length() > 0) {
            if (input.charAt(0) == '-') {
                input.deleteCharAt(0);
            } else {
                input.insert(0, '-');
            }
        } else {
            entry = -displayedNumber();
        }
    }

    /**
     * Drops the pending operation and the number being entered. With calculatorLine the result is
     * reset to 0 as well; otherwise it stays as the operand of the next operator.
     */
    public void clear(boolean calculatorLine) {
        operator = null;
        input.setLength(0);
        entry = null;
        if (calculatorLine) {
            value = 0;
        }
    }

    /**
     * Applies the pending operator (the "=" key).
     */
    public void calculate() throws CalculatorException {
        Double operand = currentOperand();
        if (operator != null) {
            value = compute(value, operator, operand != null ? operand : value);
        } else if (operand != null) {
            value = operand;
        }
        operator = null;
        input.setLength(0);
        entry = null;
    }

    /**
     * Applies the pending operator, if a number was entered since, and makes this operator the
     * pending one. Returns the result so far, the left operand of the new operator.
     */
    public Double applyOperator(String newOperator) throws CalculatorException {
        Double operand = currentOperand();
        if (operand != null) {
            value = operator == null ? operand : compute(value, operator, operand);
        }
        operator = newOperator;
        input.setLength(0);
        entry = null;
        return value;
    }

    /**
     * Applies a function to the number on the screen; the result becomes the current number.
     * Returns null for an unknown function.
     */
    public Double applyFunction(String function) throws CalculatorException {
        double x = displayedNumber();
        double result;
        if ("sqrt".equals(function)) {
            result = Math.sqrt(x);
        } else if ("percent".equals(function)) {
            result = x / 100;
        } else if ("ln".equals(function)) {
            result = Math.log(x);
        } else if ("log".equals(function)) {
            result = Math.log10(x);
        } else if ("exp".equals(function)) {
            result = Math.exp(x);
        } else if ("inverse".equals(function)) {
            if (x == 0) {
                throw new CalculatorException("1/0");
            }
            result = 1 / x;
        } else if ("!".equals(function)) {
            result = factorial(x);
        } else if ("sin".equals(function) || "cos".equals(function) || "tan".equals(function)) {
            result = trigonometry(function, x);
        } else {
            return null;
        }
        checkResult(result);
        input.setLength(0);
        entry = result;
        return result;
    }

    public void enterPi() {
        input.setLength(0);
        entry = Math.PI;
    }

    public void setDegrees(boolean degrees) {
        this.degrees = degrees;
    }

    /**
     * With inverse on, sin, cos and tan give asin, acos and atan.
     */
    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    private Double currentOperand() {
        if (input.length() > 0) {
            return Double.parseDouble(input.toString());
        }
        return entry;
    }

    private double displayedNumber() {
        Double operand = currentOperand();
        return operand != null ? operand : value;
    }

    private double compute(double left, String op, double right) throws CalculatorException {
        double result;
        if ("+".equals(op)) {
            result = left + right;
        } else if ("-".equals(op)) {
            result = left - right;
        } else if ("*".equals(op)) {
            result = left * right;
        } else if ("/".equals(op)) {
            if (right == 0) {
                throw new CalculatorException("Division by zero");
            }
            result = left / right;
        } else if ("^".equals(op)) {
            result = Math.pow(left, right);
        } else {
            throw new CalculatorException("Unknown operator " + op);
        }
        checkResult(result);
        return result;
    }

    private double trigonometry(String function, double x) throws CalculatorException {
        double result;
        if (inverse) {
            if ("sin".equals(function)) {
                result = Math.asin(x);
            } else if ("cos".equals(function)) {
                result = Math.acos(x);
            } else {
                result = Math.atan(x);
            }
            return degrees ? Math.toDegrees(result) : result;
        }
        if (degrees && "tan".equals(function) && Math.abs(x % 180) == 90) {
            throw new CalculatorException("tan(90)");
        }
        double angle = degrees ? Math.toRadians(x) : x;
        if ("sin".equals(function)) {
            result = Math.sin(angle);
        } else if ("cos".equals(function)) {
            result = Math.cos(angle);
        } else {
            result = Math.tan(angle);
        }
        // sin(180) and cos(90) come out as about 1e-16.
        return Math.abs(result) < 1e-12 ? 0 : result;
    }

    private double factorial(double x) throws CalculatorException {
        if (x < 0 || x != Math.floor(x)) {
            throw new CalculatorException(x + "!");
        }
        double result = 1;
        for (int i = 2; i <= x && !Double.isInfinite(result); i++) {
            result *= i;
        }
        return result;
    }

    private void checkResult(double result) throws CalculatorException {
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            throw new CalculatorException("Not a number");
        }
    }
}
