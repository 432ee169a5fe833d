package app.reedsolomon;

import app.exceptions.ReedSolomonException;

/**
 * Implements Reed-Solomon decoding, as the name implies.
 */
public final class ReedSolomonDecoder {
    public final GaloisField galoisField;

    public ReedSolomonDecoder() {
        galoisField = GaloisField.FIELD;
    }

    /**
     * Decodes given set of received codewords, which include both data and error-correction
     * codewords. Really, this means it uses Reed-Solomon to detect and correct errors, in-place,
     * in the input.
     *
     * @param received    data and error-correction codewords
     * @param ecSymbols   number of error-correction codewords available
     * @param erasures    locations of erasures.
     * @return number of corrected errors
     * @throws ReedSolomonException if decoding fails for any reason
     */
    public int decode(int[] received, int ecSymbols, int[] erasures) throws ReedSolomonException {
        // Syndrome i is the received polynomial evaluated at exp(i), for i from ecSymbols down to
        // 1. They are stored highest first, so index 0 holds the value at exp(ecSymbols).
        GfPolynomial poly = new GfPolynomial(galoisField, received);
        int[] syndromeCoefficients = new int[ecSymbols];

        boolean noError = true;
        for (int i = ecSymbols; i > 0; i--) {
            int eval = poly.evaluateAt(galoisField.exp(i));
            syndromeCoefficients[ecSymbols - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        // All syndromes zero means the input is already a valid codeword, so nothing is changed.
        if (noError) {
            return 0;
        }
        //Error and Erasures Polynomial
        GfPolynomial knownErrorPoly = galoisField.one();
        if (erasures != null) {
            for (int erasure : erasures) {
                int position = received.length - 1 - erasure;
                int b = galoisField.exp(position);
                // Add x * b term
                GfPolynomial term = new GfPolynomial(galoisField, new int[]{galoisField.subtract(0, b), 1});
                knownErrorPoly = knownErrorPoly.multiply(term);
            }
        }
        //Syndrome Polynomial
        GfPolynomial syndrome = new GfPolynomial(galoisField, syndromeCoefficients);
        // Modified syndrome: erasure locator times syndrome, reduced modulo x^ecSymbols.
        GfPolynomial product = knownErrorPoly.multiply(syndrome);
        int[] modifiedCoefficients = new int[ecSymbols];
        for (int i = 0; i <= product.getDegree() && i < ecSymbols; i++) {
            modifiedCoefficients[ecSymbols - 1 - i] = product.getCoefficient(i);
        }
        GfPolynomial modifiedSyndrome = new GfPolynomial(galoisField, modifiedCoefficients);
        int numErasures = erasures == null ? 0 : erasures.length;

        //Sigma Polynomial & Omega Polynomial
        GfPolynomial[] sigmaOmega = runEuclideanAlgorithm(galoisField.buildMonomial(ecSymbols, 1), modifiedSyndrome, ecSymbols + numErasures);
        GfPolynomial sigma = sigmaOmega[0].multiply(knownErrorPoly);
        GfPolynomial omega = sigmaOmega[1];
        int [] errorLocations = findErrorLocations(sigma);
        int [] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);

        for (int i = 0; i < errorLocations.length; i++) {
            // An error location is exp(k). Its log k is a power of x, and power k sits at index
            // length-1-k because index 0 holds the highest power.
            int position = received.length - 1 - galoisField.log(errorLocations[i]);
            // A power beyond the received length cannot be a real position, so the codeword is
            // uncorrectable.
            if (position < 0) {
                throw ReedSolomonException.getInstance();
            }
            // Combining the received value with the magnitude cancels the error in place.
            received[position] = galoisField.subtract(received[position], errorMagnitudes[i]);
        }

        return errorLocations.length;
    }

    /**
     * Chien search: tries every non-zero field element as a root of the locator. Each root is the
     * inverse of an error location.
     */
    public final int[] findErrorLocations(GfPolynomial errorLocator)
            throws ReedSolomonException {
        // This is a direct application of Chien's search
        final int numErrors = errorLocator.getDegree();
        int[] result = new int[numErrors];
        int errCount = 0;
        // Stops early once as many roots as the locator's degree have been found.
        for (int i = 1; i < galoisField.getSize() && errCount < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[errCount] = galoisField.inverse(i);
                errCount++;
            }
        }
        // Fewer roots than the degree means the locator does not describe real positions, so the
        // errors cannot be corrected.
        if (errCount != numErrors) {
            throw ReedSolomonException.getInstance();
        }
        return result;
    }

    /**
     * Forney's formula: magnitude = -omega(X^-1) / sigma'(X^-1) for each location X. Result order
     * follows errorLocations.
     */
    public final int[] findErrorMagnitudes(GfPolynomial errorEvaluator, GfPolynomial errorLocator, int[] errorLocations) {
        int degree = errorLocator.getDegree();
        int[] formalDerivativeCoefficients = new int[degree];
        // Formal derivative: term i*c_i*x^(i-1), stored highest first. For degree 3, i=3 goes to
        // index 0 (x^2) and i=1 to index 2 (x^0).
        for (int i = 1; i <= degree; i++) {
            formalDerivativeCoefficients[degree - i] = galoisField.multiply(i, errorLocator.getCoefficient(i));
        }
        GfPolynomial formalDerivative = new GfPolynomial(galoisField, formalDerivativeCoefficients);

        // This is directly applying Forney's Formula
        final int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = galoisField.inverse(errorLocations[i]);
            int numerator = galoisField.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = galoisField.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = galoisField.multiply(numerator, denominator);
        }
        return result;
    }

    /**
     * Returns {sigma, omega}, both scaled so sigma's constant term is 1.
     */
    public final GfPolynomial[] runEuclideanAlgorithm(GfPolynomial a, GfPolynomial b, int ecSymbols) throws ReedSolomonException {
        // Make sure a's degree is >= b's
        if (a.getDegree() < b.getDegree()) {
            GfPolynomial temp = a;
            a = b;
            b = temp;
        }

        GfPolynomial rLast = a;
        GfPolynomial r = b;
        GfPolynomial tLast = galoisField.zero();
        GfPolynomial t = galoisField.one();
        GfPolynomial q;

        // Run Euclidean algorithm until r's degree is less than R/2
        while (r.getDegree() >= ecSymbols / 2) {
            GfPolynomial rLastLast = rLast;
            GfPolynomial tLastLast = tLast;
            rLast = r;
            tLast = t;

            // Divide rLastLast by rLast, with quotient in q and remainder in r
            if (rLast.isZero()) {
                // Oops, Euclidean algorithm already terminated?
                throw ReedSolomonException.getInstance();
            }
            r = rLastLast;
            q = galoisField.zero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
            int dltInverse = galoisField.inverse(denominatorLeadingTerm);
            // Polynomial long division: repeatedly cancels r's leading term with a scaled, shifted
            // rLast.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = galoisField.multiply(r.getCoefficient(r.getDegree()), dltInverse);
                q = q.add(galoisField.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }

            // t follows the remainder sequence: t_i = t_(i-2) - q * t_(i-1).
            t = q.multiply(tLast).subtract(tLastLast).negate();
        }

        int sigmaTildeAtZero = t.getCoefficient(0);
        // A zero constant term cannot be normalised to 1, so no valid locator exists.
        if (sigmaTildeAtZero == 0) {
            throw ReedSolomonException.getInstance();
        }

        int inverse = galoisField.inverse(sigmaTildeAtZero);
        return new GfPolynomial[] {t.scale(inverse), r.scale(inverse)};
    }

}
