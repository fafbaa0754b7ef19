/*
 * Turns a string into an Aztec barcode bitmap through the zxing Writer interface. Both encode
 * overloads lead to encodeAztec, and the shorter one passes no hints. The hint-taking overload
 * reads the charset, error-correction percent and layer count from the map. encodeAztec turns the
 * text into bytes and builds the symbol, and renderScaled enlarges every module by one integer
 * factor and centers the result in the requested area.
 */
package app.barcode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

/**
 * Renders an Aztec code as a bit matrix.
 */
public final class AztecEncoder implements Writer {

    /**
     * The text becomes bytes through the given charset, so characters that charset can't map are
     * replaced at this step, before the Aztec encoder sees them.
     */
    private static BitMatrix encodeAztec(String contents, BarcodeFormat format,
            int width, int height, Charset charset, int eccPercent, int layers) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
        return renderScaled(aztec, width, height);
    }

    // Scales the code up to the requested size and centers it.
    private static BitMatrix renderScaled(AztecCode aztec, int width, int height) {
        // A null matrix from the encoder ends in IllegalStateException rather than an empty image.
        BitMatrix input = aztec.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();

        // The output is never smaller than the symbol. A requested size of 0 yields the bare
        // symbol with multiple 1 and no padding.
        int outputWidth = Math.max(width, inputWidth);
        int outputHeight = Math.max(height, inputHeight);

        // Worked example: a 15x15 symbol into 100x80 gives multiple min(6, 5) = 5 and a 75x75
        // drawing. Left padding is (100-75)/2 = 12 and top padding is (80-75)/2 = 2, and the
        // leftover pixels stay unset.
        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        // Each set input module fills a multiple-by-multiple square, and the output origin steps
        // by multiple per module.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY)) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    /**
     * Hint values are read through toString, so both Integer and String values parse. A
     * non-numeric error-correction or layer value throws NumberFormatException, and an unknown
     * charset name throws from Charset.forName.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format,
                          int width, int height, Map<EncodeHintType,?> hints) {
        Charset charset = StandardCharsets.ISO_8859_1;
        // defaults used when no hint is given
        int eccPercent = 33;
        // A layer count of 0 lets the zxing encoder choose the smallest symbol that fits.
        int layers = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }

}
