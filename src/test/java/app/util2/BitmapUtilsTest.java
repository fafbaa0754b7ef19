package app.util2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    private String writeJpeg(int width, int height) throws IOException {
        File file = tmp.newFile();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }

    @Test
    public void scaledDecodeKeepsAtLeastTheRequestedSize() throws IOException {
        // inSampleSize is min(4000/1000, 3000/1000) = 3; the native decoder samples by 3 itself
        // instead of rounding down to 2 (which would give 2000x1500).
        Bitmap bmp = BitmapUtils.decodeBitmapScaled(context, writeJpeg(4000, 3000), 1000, 1000);
        assertEquals(1333, bmp.getWidth());
        assertEquals(1000, bmp.getHeight());
    }

    @Test
    public void exifOrientationSixTurnsImage() throws IOException {
        String path = writeJpeg(100, 50);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Bitmap bmp = BitmapUtils.loadBitmapSampledOriented(context, path, -1, BitmapUtils.readExifOrientation(path));
        assertEquals(50, bmp.getWidth());
        assertEquals(100, bmp.getHeight());
    }
}
