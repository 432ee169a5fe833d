/*
 * Locates two kinds of bar pattern in a binarized image and reports the pixel corners of each
 * vertical stretch where they occur. detect gets the black matrix and calls findPatterns, which
 * walks down the image calling findRowPatterns. That method runs findEdgePatterns once per width
 * array, and findEdgePatterns follows a horizontal match from row to row with scanRun, scoring
 * each candidate with patternDeviation. Each region comes back as one eight-point array, filled
 * through the index orders below.
 */
package app.barcode.detector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class PatternDetector {
    /**
     * findEdgePatterns returns top-start, top-end, bottom-start and bottom-end; indexOrderA places
     * these at 0, 4, 1 and 5, and indexOrderB at 6, 2, 7 and 3.
     */
    public static final int[] indexOrderA = new int[] {0, 4, 1, 5};
    public static final int[] indexOrderB = new int[] {6, 2, 7, 3};
    /**
     * Relative widths of alternating runs, starting with black: 17 modules for the first array and
     * 18 for the second. scanRun matches exactly this many runs.
     */
    public static final int[] patternWidthsA = new int[] {8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] patternWidthsB = new int[] {7, 1, 1, 3, 1, 1, 1, 2, 1};

    public static void assignAt(ResultPoint[] resultPoints, ResultPoint[] pointsGroup, int[] indexGroup) {
        for(int i = 0; i < indexGroup.length; ++i) {
            resultPoints[indexGroup[i]] = pointsGroup[i];
        }
    }

    public static DetectionResult detect(BinaryBitmap source, Map<?, ?> hints, boolean multiple) throws NotFoundException {
        BitMatrix bitMatrix = source.getBlackMatrix();

        List<ResultPoint[]> patterns = findPatterns(multiple, bitMatrix);
        if(patterns.isEmpty()) {
            // Nothing found: retry once on a transformed copy of the matrix
            bitMatrix = bitMatrix.clone();
            // rotate180 works in place, so only the clone turns. The result carries this clone, so
            // points from the retry are in its coordinates.
            bitMatrix.rotate180();
            patterns = findPatterns(multiple, bitMatrix);
        }
        return new DetectionResult(bitMatrix, patterns);
    }

    /**
     * With isMultiple false this returns after the first region. Otherwise it resumes from that
     * region's top-end point, and after a miss it restarts at column 0 below every region found so
     * far.
     */
    public static List<ResultPoint[]> findPatterns(boolean isMultiple, BitMatrix bitMatrix) {
        int row = 0;
        int column = 0;
        List<ResultPoint[]> result = new ArrayList<>();
        boolean foundInRow = false;

        while(row < bitMatrix.getHeight()) {
            ResultPoint[] patternPoints = findRowPatterns(bitMatrix, row, column);
            // findEdgePatterns sets all four of its points or none, so [0] stands for the first
            // pattern and [3] for the second; either one counts as a region.
            if(patternPoints[0] != null || patternPoints[3] != null) {
                result.add(patternPoints);
                if(!isMultiple) {
                    break;
                }
                foundInRow = true;
                // Continue searching from the end of the pattern just found
                if(patternPoints[2] != null) {
                    column = (int)patternPoints[2].getX();
                    row = (int)patternPoints[2].getY();
                } else {
                    column = (int)patternPoints[4].getX();
                    row = (int)patternPoints[4].getY();
                }
            } else {
                // Two misses in a row end the search, as does a miss on the first pass, which
                // returns an empty list.
                if(!foundInRow) {
                    break;
                }

                foundInRow = false;

                // Skip below all patterns found so far and restart at the left edge
                for(ResultPoint[] point : result) {
                    if(point[1] != null) {
                        row = (int)Math.max((float)row, point[1].getY());
                    }

                    if(point[3] != null) {
                        row = Math.max(row, (int)point[3].getY());
                    }
                }

                // E.g. a lowest bottom point at y = 120 restarts the scan at row 125.
                row += 5;
                column = 0;
            }
        }

        return result;
    }

    /**
     * Returns the {start, end} x of the first window on row y that matches pattern, or null. It
     * first steps left over at most three black pixels to catch a bar's left edge. It then slides
     * a window of pattern.length runs along the row, dropping one black-white pair each time the
     * deviation test fails.
     */
    public static int[] scanRun(BitMatrix matrix, int x, int y, int xend, int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        int indexer = 0;

        while(matrix.get(x, y) && x > 0 && indexer++ < 3) {
            --x;
        }

        int pLen = pattern.length;
        int p = 0;
        int startX = x;

        for(; x < xend; ++x) {
            // True when the pixel has the colour that index p expects: black for even p, white for
            // odd p.
            if(matrix.get(x, y) != (p % 2 == 1)) {
                ++counters[p];
            } else {
                if(p == pLen - 1) {
                    float deviation = patternDeviation(counters, pattern);
                    if(deviation < 0.42F) {
                        return new int[] {startX, x};
                    }

                    startX += counters[0] + counters[1];
                    // For 8 runs, counters 2–7 move to 0–5, slots 6 and 7 are cleared, and
                    // counting resumes at 6 with the current pixel.
                    System.arraycopy(counters, 2, counters, 0, p - 1);
                    counters[p - 1] = 0;
                    counters[p] = 0;
                    --p;
                } else {
                    ++p;
                }

                counters[p] = 1;
            }
        }

        // A window that reaches xend is still tested, with xend - 1 as its end.
        return p == pLen - 1 && patternDeviation(counters, pattern) < 0.42F?new int[] {startX, x - 1}:null;
    }

    /**
     * Probes every fifth row from y, climbs while the row above still matches, then follows the
     * match downward. Returns four nulls when the span is under 10 rows.
     */
    public static ResultPoint[] findEdgePatterns(BitMatrix matrix, int height, int maxWidth, int y, int x, int[] pattern) {
        ResultPoint[] result = new ResultPoint[4];
        boolean foundStart = false;
        int[] counters = new int[pattern.length];

        int firstRow;
        for(firstRow = y; firstRow < height; firstRow += 5) {
            int[] location = scanRun(matrix, x, firstRow, maxWidth, pattern, counters);
            if(location != null) {
                // Move up while the pattern is still found in the row above
                while(firstRow > 0) {
                    int[] previousLocation = scanRun(matrix, x, firstRow - 1, maxWidth, pattern, counters);
                    if(previousLocation == null) {
                        break;
                    }

                    location = previousLocation;
                    --firstRow;
                }

                result[0] = new ResultPoint((float)location[0], (float)firstRow);
                result[1] = new ResultPoint((float)location[1], (float)firstRow);
                foundStart = true;
                break;
            }
        }

        int lastRow = firstRow + 1;
        if(foundStart) {
            int[] inner = new int[] {(int)result[0].getX(), (int)result[1].getX()};
            int skippedRows = 0;

            for(; lastRow < height; ++lastRow) {
                int[] location = scanRun(matrix, inner[0], lastRow, maxWidth, pattern, counters);
                // A row is accepted only if both ends lie within 4 pixels of the last accepted
                // ones, so the tracked run may drift gradually from row to row.
                if(location != null && Math.abs(inner[0] - location[0]) < 5 && Math.abs(inner[1] - location[1]) < 5) {
                    inner = location;
                    skippedRows = 0;
                } else {
                    if(skippedRows > 25) {
                        break;
                    }

                    ++skippedRows;
                }
            }

            // Whether 27 straight misses broke the loop or height ended it, this lands on the last
            // accepted row: e.g. a match at 80 and a break at 107 give 107 - 27 = 80.
            lastRow -= skippedRows + 1;
            result[2] = new ResultPoint((float)inner[0], (float)lastRow);
            result[3] = new ResultPoint((float)inner[1], (float)lastRow);
        }

        // Without a start, lastRow is firstRow + 1, so this check also covers that case.
        if(lastRow - firstRow < 10) {
            Arrays.fill(result, null);
        }

        return result;
    }

    public static ResultPoint[] findRowPatterns(BitMatrix matrix, int y, int x) {
        int height = matrix.getHeight();
        int maxWidth = matrix.getWidth();
        ResultPoint[] result = new ResultPoint[8];
        ResultPoint[] resultTemp = findEdgePatterns(matrix, height, maxWidth, y, x, patternWidthsA);
        assignAt(result, resultTemp, indexOrderA);
        if(result[4] != null) {
            x = (int)result[4].getX();
            y = (int)result[4].getY();
        }

        resultTemp = findEdgePatterns(matrix, height, maxWidth, y, x, patternWidthsB);
        assignAt(result, resultTemp, indexOrderB);
        return result;
    }

    /**
     * Returns infinity if the runs hold fewer pixels than the pattern has modules, or if any run
     * strays by more than 0.8 of a module; otherwise it returns the total error per pixel, which
     * callers accept below 0.42. E.g. {16,2,2,2,2,2,2,6} against the first widths gives a 2-pixel
     * module and a score of 0. Making the second run 4 gives a module of 36/17 ≈ 2.12 and an error
     * of 1.88, which is over the 1.69 limit, so the score is infinity.
     */
    public static float patternDeviation(int[] counters, int[] pattern) {
        int numCounters = counters.length;
        int total = 0;
        int pTotal = 0;

        for(int dev = 0; dev < numCounters; ++dev) {
            total += counters[dev];
            pTotal += pattern[dev];
        }

        if(total < pTotal) {
            return (1.0F / 0.0F);
        } else {
            float unitBarWidth = (float)total / (float)pTotal;
            float maxIndividualVariance = 0.8F * unitBarWidth;
            float totalVariance = 0.0F;

            for(int x = 0; x < numCounters; ++x) {
                int counter = counters[x];
                float scaledPattern = (float)pattern[x] * unitBarWidth;
                float variance = (float)counter > scaledPattern?(float)counter - scaledPattern:scaledPattern - (float)counter;
                if(variance > maxIndividualVariance) {
                    return (1.0F / 0.0F);
                }

                totalVariance += variance;
            }

            return totalVariance / (float)total;
        }
    }
}
