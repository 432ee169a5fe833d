package app.util;

/**
 * Represents a Complex Number.
 */
public class ComplexNumber {
	/**
	 * The real part of the number.
	 */
	public final double real;
	
	/**
	 * The imaginary part of the number.
	 */
	public final double imag;
	
	/**
	 * Sole constructor.
	 * 
	 * @param real	the real value.
	 * @param imag	the imaginary value.
	 */
	public ComplexNumber(double real, double imag) {
		this.real = real;
		this.imag = imag;
	}
	
	/**
	 * Calculate the magnitude of this complex number.
	 * 
	 * @return the magnitude value.
	 */
	public double abs() {
		return Math.hypot(real, imag);
	}
	
	/**
	 * Multiply by a double constant.
	 * 
	 * @param d		the double constant.
	 * @return	the result.
	 */
	public ComplexNumber scale(double d) {
		return new ComplexNumber(real * d, imag * d);
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		if (imag == 0)	return real + "";
		else if (real == 0)	return imag + "i";
		else if (imag < 0)	return real + " - " + -imag + "i";
		else			return real + " + " + imag + "i";
	}
}
