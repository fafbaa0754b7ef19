/*
 * Round-trips "Hello" through the app's AztecEncoder and zxing's AztecReader. The BitMatrix is
 * rendered into ARGB pixels with a white border, binarized with HybridBinarizer, and decoded. The
 * decoded text must equal the input.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

public class AztecEncoderTest {

    @Test
    public void encodedTextReadsBack() throws Exception {
        BitMatrix matrix = new AztecEncoder().encode("Hello", BarcodeFormat.AZTEC, 150, 150, null);
        // the encoder draws no quiet zone, so the image gets a white border of 20 pixels
        int b = 20;
        // The border is added on both sides, so a matrix n modules wide becomes an image n + 40
        // pixels wide.
        int w = matrix.getWidth() + 2 * b;
        int h = matrix.getHeight() + 2 * b;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inside = x >= b && y >= b && x < w - b && y < h - b;
                // Inside the border, a pixel reads the matrix cell shifted back by b. A set cell
                // becomes opaque black, and every other pixel opaque white.
                pixels[y * w + x] = inside && matrix.get(x - b, y - b) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("Hello", new AztecReader().decode(bitmap).getText());
    }
}
