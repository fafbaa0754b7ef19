/*
 * Blurs a bitmap in place with the RenderScript intrinsic Gaussian blur, using a RenderScript
 * context that the caller supplies and keeps. On API levels below 17 it does nothing and returns
 * null.
 */
package app.util2;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

public class RenderScriptBlur {
	private static final boolean supported = Build.VERSION.SDK_INT >= 17;
	private RenderScript renderScript;

	public RenderScriptBlur(RenderScript renderScript) {
		this.renderScript = renderScript;
	}

	public Bitmap blur(Bitmap bitmap, float radius, int numberOfTimes) {
		if (!supported)
			return null;
		// ScriptIntrinsicBlur accepts radii only in (0, 25], so larger values are clamped.
		if (radius > 25)
			radius = 25;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Type.Builder tb = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
				.setX(width).setY(height);
		Type t = tb.setMipmaps(false).create();

		Allocation tmpIn = Allocation.createTyped(renderScript, t);

		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		script.setRadius(radius);

		tmpIn.copyFrom(bitmap);

		script.setInput(tmpIn);

		// Input and output share one allocation, so every pass blurs the previous result. The
		// total is numberOfTimes + 1 passes, e.g. 2 gives 3.
		script.forEach(tmpIn);

		for (int i = 0; i < numberOfTimes; i++) {
			script.forEach(tmpIn);
		}

		// The result is written back into the given bitmap, which is also the object returned.
		tmpIn.copyTo(bitmap);
		tmpIn.destroy();
		script.destroy();
		return bitmap;
	}

}
