package app.barcode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import o6.g_2;

import q6.c_2;

import r6.b_2;

/**
 * Renders an Aztec code as a bit matrix.
 */
public final class AztecEncoder implements g_2 {

    /**
     * Hint values are parsed before this runs, so a malformed hint fails before the format is
     * checked.
     */
    private static b_2 encodeAztec(String contents, o6.a_2 format,
            int width, int height, Charset charset, int eccPercent, int layers) {
        if (format != o6.a_2.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        // String.getBytes replaces characters the charset cannot map with its replacement bytes
        // instead of failing.
        q6.a_2 aztec = c_2.d(contents.getBytes(charset), eccPercent, layers);
        return renderScaled(aztec, width, height);
    }

    // Scales the code up to the requested size and centers it.
    private static b_2 renderScaled(q6.a_2 aztec, int width, int height) {
        b_2 input = aztec.a();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.i();
        int inputHeight = input.h();

        // A requested size below the code's own size is raised to it, so the scale factor below is
        // at least 1.
        int outputWidth = Math.max(width, inputWidth);
        int outputHeight = Math.max(height, inputHeight);

        // One whole-number factor for both axes keeps modules square, and the leftover is split as
        // padding. Example: a 15x15 code into 100x60 gives min(6, 4) = 4, so 60x60 is drawn with
        // 20 left padding and 0 top.
        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        b_2 output = new b_2(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.g(inputX, inputY)) {
                    output.k(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    @Override
    public b_2 a(String contents, o6.a_2 format,
                          int width, int height, Map<o6.c_2,?> hints) {
        Charset charset = StandardCharsets.ISO_8859_1;
        // defaults used when no hint is given
        int eccPercent = 33;
        int layers = 0;
        if (hints != null) {
            if (hints.containsKey(o6.c_2.CHARACTER_SET)) {
                // An unknown or illegal charset name throws here.
                charset = Charset.forName(hints.get(o6.c_2.CHARACTER_SET).toString());
            }
            if (hints.containsKey(o6.c_2.ERROR_CORRECTION)) {
                // Values go through toString, so strings and numbers both work. Non-numeric text
                // throws NumberFormatException.
                eccPercent = Integer.parseInt(hints.get(o6.c_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(o6.c_2.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(o6.c_2.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }

}
