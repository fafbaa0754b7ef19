/*
 * Encodes a string as a PDF417 barcode through the ZXing PDF417 encoder and returns it as a
 * BitMatrix. encode checks the format and applies optional hints over the defaults (error
 * correction level 2, margin 30). encodeMatrix then fits the module grid to the requested size,
 * rotating it when the request and the barcode differ in orientation. toBitMatrix copies the
 * result inside the margin.
 */
package barcode;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

/**
 * This object encodes PDF417 barcodes.
 */
public final class PDF417Writer implements Writer {
    /**
     * Output is the input plus the margin on every side, with rows placed bottom-up: with 3 input
     * rows and margin 2, the height is 7 and rows 0, 1 and 2 land on y = 4, 3 and 2.
     */
    private static BitMatrix toBitMatrix(byte[][] input, int margin) {
        BitMatrix output = new BitMatrix(input[0].length + 2 * margin, input.length + 2 * margin);
        output.clear();
        for (int row=0, y=output.getHeight() - margin - 1; row < input.length; row++, y--) {
            byte[] inputRow = input[row];
            for (int col = 0; col < input[0].length; col++) {
                if (inputRow[col] == 1) {
                    output.set(col + margin, y);
                }
            }
        }
        return output;
    }

    private static BitMatrix encodeMatrix(
            PDF417 encoder, String contents, int errorCorrection, int width, int height, int margin
    ) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrection);

        // try to make bigger barcode
        byte[][] matrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        {
            // Rotates when a portrait request meets a landscape grid, or the other way round.
            if ((height > width) != (matrix[0].length < matrix.length)) {
                matrix = rotate(matrix);
                rotated = true;
            }

            int xScale = width / matrix[0].length;
            int yScale = height / matrix.length;

            // Uses the largest whole factor that fits both axes; e.g. 400x100 for a grid 100 wide
            // and 20 tall gives min(4, 5) = 4 and regenerates at 4x16. A factor of 0 or 1 keeps
            // the base grid even if it is larger than requested.
            int scale = xScale < yScale ? xScale : yScale;
            if (scale > 1) {
                matrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
                // The regenerated grid comes straight from the encoder, so it must be rotated
                // again to match the first decision.
                if (rotated) {
                    matrix = rotate(matrix);
                }
            }
        }

        return toBitMatrix(matrix, margin);
    }

    /**
     * Turns the grid 90 degrees clockwise: input row i becomes output column rows-1-i, so a 2x3
     * grid becomes 3x2.
     */
    private static byte[][] rotate(byte[][] input) {
        byte[][] output = new byte[input[0].length][input.length];
        for (int i = 0; i < input.length; i++) {
            int southernmost = input.length - i - 1;
            for (int j = 0; j < input[0].length; j++) {
                output[j][southernmost] = input[i][j];
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height)
            throws WriterException {
        return encode(contents, barcodeFormat, width, height, null);
    }

    @Override
    public BitMatrix encode(
            String contents, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints
    ) throws WriterException {
        if (barcodeFormat != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + barcodeFormat);
        }

        PDF417 encoder = new PDF417();

        int errorCorrection = 2;
        int margin = 30;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Hint values are read through toString. Bad numbers, enum names or charset names
                // throw unchecked exceptions, and a DIMENSIONS hint must be a Dimensions instance.
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrection = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }

        return encodeMatrix(encoder, contents, errorCorrection, width, height, margin);
    }
}
