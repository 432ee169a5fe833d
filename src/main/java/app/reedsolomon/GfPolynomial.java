/*
 * Polynomial arithmetic over a GaloisField, with coefficients stored highest power first. The
 * constructor strips leading zeros but keeps at least one coefficient, so the zero polynomial is
 * [0]. Addition is built only from field.subtract, as a - (0 - b), while multiplication uses
 * field.multiply. Each operation returns a new polynomial through the constructor, so results are
 * normalised the same way.
 */
package app.reedsolomon;

import java.util.Arrays;

/**
 * A polynomial over a {@link GaloisField}; coefficients are held highest power first, without
 * leading zeros.
 */
public final class GfPolynomial {
    private final GaloisField field;
    private final int[] coefficients;

    public GfPolynomial(GaloisField field, int[] coefficients) {
        int first = 0;
        // Stops at the last index, so an all-zero array keeps a single 0; for example, [0,0,3,1]
        // becomes [3,1] with degree 1.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.field = field;
        this.coefficients = Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Valid only because leading zeros were stripped: the only polynomial whose first
        // coefficient is 0 is [0].
        return coefficients[0] == 0;
    }

    public int getCoefficient(int degree) {
        // Degree 0 is the last element; a degree above getDegree throws.
        return coefficients[coefficients.length - 1 - degree];
    }

    //Horner's scheme from the highest power down
    public int evaluateAt(int a) {
        int result = 0;
        for (int coefficient : coefficients) {
            // For [2,3] this computes (0·a + 2)·a + 3, which is 2a + 3.
            result = sum(field.multiply(result, a), coefficient);
        }
        return result;
    }

    public GfPolynomial add(GfPolynomial other) {
        return combine(other, false);
    }

    public GfPolynomial subtract(GfPolynomial other) {
        return combine(other, true);
    }

    public GfPolynomial multiply(GfPolynomial other) {
        if (isZero() || other.isZero()) {
            return field.zero();
        }
        // Term i times term j adds into slot i+j, so the product has m+n-1 slots.
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                product[i + j] = sum(product[i + j], field.multiply(coefficients[i], other.coefficients[j]));
            }
        }
        return new GfPolynomial(field, product);
    }

    public GfPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (coefficient == 0) {
            return field.zero();
        }
        // The degree trailing zeros raise every power by degree.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GfPolynomial(field, product);
    }

    public GfPolynomial scale(int scalar) {
        return multiplyByMonomial(0, scalar);
    }

    //The negated polynomial: each coefficient c becomes -c
    public GfPolynomial negate() {
        // Computed as 0 - p.
        return field.zero().subtract(this);
    }

    private int sum(int a, int b) {
        // a + b written as a - (0 - b), using only field subtraction.
        return field.subtract(a, field.subtract(0, b));
    }

    //Terms of equal power are lined up from the lowest power
    private GfPolynomial combine(GfPolynomial other, boolean subtract) {
        int length = Math.max(coefficients.length, other.coefficients.length);
        int[] result = new int[length];
        for (int degree = 0; degree < length; degree++) {
            // The shorter polynomial is padded with zeros above its degree.
            int a = degree <= getDegree() ? getCoefficient(degree) : 0;
            int b = degree <= other.getDegree() ? other.getCoefficient(degree) : 0;
            result[length - 1 - degree] = subtract ? field.subtract(a, b) : sum(a, b);
        }
        return new GfPolynomial(field, result);
    }
}
