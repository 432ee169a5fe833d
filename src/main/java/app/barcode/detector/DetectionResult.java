/*
 * Pairs the matrix that a pattern search ran on with the point arrays it found, so callers read
 * those points against that same matrix, which may be rotated.
 */
package app.barcode.detector;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectionResult {
    public final BitMatrix bitMatrix;

    public final List<ResultPoint[]> patterns;

    public DetectionResult(BitMatrix bitMatrix, List<ResultPoint[]> patterns) {
        this.bitMatrix = bitMatrix;
        this.patterns = patterns;
    }

    public BitMatrix getBitMatrix() {
        return this.bitMatrix;
    }

    public List<ResultPoint[]> getPatterns() {
        return this.patterns;
    }
}
