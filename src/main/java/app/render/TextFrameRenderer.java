/*
 * Stretches a pre-rendered text bitmap into a page's text frame, inset by a border that depends on
 * text mode and alignment, and swaps project placeholder tokens for the current project's title,
 * subtitle or author.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cyvetra.editor.templates.item.TextFrame;

import app.sticker.Page2;

public class TextFrameRenderer {
    /**
     * Stretches bmpTxtFrame into the text frame's rect on targetBitmap, inset by a border. It
     * always returns 1.
     */
    protected static int drawTextFrame(Bitmap targetBitmap, Bitmap bmpTxtFrame, Page2 page2, Page2.TextFrame2 layoutFrame, TextFrame textFrame, float screenLevel) {

        Canvas canvas = new Canvas(targetBitmap);

        float pageLayoutLeft = 0;

        // Only the horizontal binding offset is applied; with no page2 there is no offset.
        if(page2!=null) {

            pageLayoutLeft = page2.getBindingLeft();

        }

        int left = Math.round((layoutFrame.getX() + pageLayoutLeft)*screenLevel);
        int top = Math.round((layoutFrame.getY())*screenLevel);
        int frameWidth = Math.round(layoutFrame.getWidth()*screenLevel);
        int frameHeight = Math.round(layoutFrame.getHeight()*screenLevel);
        // This is float arithmetic, so the border equals screenLevel: level 3 gives 3.0, not 2.
        float borderWidth = screenLevel / 2 * 2;
        float borderHeight = borderWidth;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        RectF rectF = null;

        float rectLeft = 0, rectTop = 0;
        float rectWidth = 0, rectHeight = 0;

        // In vertical mode the rect keeps the full frame width and ends at the frame's bottom
        // edge. Left alignment shifts it right by the border, right alignment shifts it left, and
        // any other alignment leaves it in place.
        if(layoutFrame.getTextMode().equals("vertical")) {

            if(textFrame.textAlign.equals("left")) {

                rectLeft = left+borderWidth;
                rectTop = top+borderHeight;
                rectWidth = frameWidth;

                rectF = new RectF(rectLeft , rectTop, rectLeft+rectWidth, top+frameHeight) ;

            } else if(textFrame.textAlign.equals("right")) {

                rectLeft = left-borderWidth;
                rectTop = top+borderHeight;
                rectWidth = frameWidth;
                rectF = new RectF(rectLeft, rectTop, rectLeft+rectWidth, top+frameHeight) ;
            } else {

                rectLeft = left;
                rectTop = top+borderHeight;
                rectF = new RectF(rectLeft, rectTop, left+frameWidth, top+frameHeight) ;
            }
        } else {

            // Example: frame x 10, y 20, size 100x40, binding 5, level 2. That gives left 30, top
            // 40, size 200x80 and a border of 2, so the rect is (32,42,228,120).
            rectLeft = left+borderWidth;
            rectTop = top+borderHeight;
            rectWidth = frameWidth-2*borderWidth;
            rectHeight = frameHeight-borderHeight;
            rectF = new RectF(rectLeft, rectTop, rectLeft+rectWidth , rectTop+rectHeight) ;
        }



        // The whole text bitmap is stretched to the rect, so its aspect ratio is not kept.
        canvas.drawBitmap(bmpTxtFrame, new Rect(0, 0, bmpTxtFrame.getWidth(), bmpTxtFrame.getHeight()), rectF, paint);

        return 1;
    }

    /**
     * Only exact matches of the three placeholder tokens are resolved from the project editor; any
     * other string is returned unchanged, and a null token throws.
     */
    protected static String resolveProjectToken(String token) {

        if(token.equals("$__PROJECT_TITLE__")) {

            return app.card.ProjectEditor.getInstance().getTitle();

        }

        if(token.equals("$__PROJECT_SUBTITLE__")) {

            return app.card.ProjectEditor.getInstance().getSubTitle();

        }

        if(token.equals("$__PROJECT_AUTHOR__")) {

            return app.card.ProjectEditor.getInstance().getAuthor();

        }

        return token;

    }
}
