package quabevio.melvovio.bridge.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.util.DebugCanvas;

import core.otFoundation.image.otImage;

import java.util.HashMap;

import unnamed.GlyphLookup;
import unnamed.GlyphRenderer;
import unnamed.MutableText;
import unnamed.HighlightColor;

public class AndroidDrawPrimitives extends GlyphRenderer {

    private static final long BOLD_MASK =       ((long) 1) << 63;
    private static final long ITALLIC_MASK =    ((long) 1) << 62;
    static GlyphLookup lookupHebrew = new GlyphLookup();
    protected Canvas mCanvasExternal = null;
    protected Canvas mCanvasInternal = null;
    protected Canvas canvas;
    protected Bitmap mBuffer;
    protected Paint mPainter;
    protected MutableText mRenderingString;
    protected int mCachedTextHeight;
    protected int background_color;
    protected int forground_color;
    protected int tempColor;
    protected AndroidFontManager fontManager;
    protected Typeface mTypeface;
    protected Typeface mCachedTypeface;
    Rect dstRect;
    Rect srcRect;
    int cached_alpha;
    private Paint eraser;
    private boolean shouldCacheCharWidths = true;
    private Bitmap checkBitmap;
    private Bitmap arrowBitmap;
    private Bitmap copy;
    private int mCurrentFontDescender;
    private int mCurrentFontAscender;
    private int mXoffset;
    private int mYoffset;
    private boolean mDebuggableCanvas;
    public boolean ignoreClears_DEBUG_FLAG;

    public AndroidDrawPrimitives(boolean shouldCacheCharWidths) {
        this();
        this.shouldCacheCharWidths = shouldCacheCharWidths;
    }

    public void DrawImage(otImage bitmap, int x, int y, int desired_width, int desired_height, int xOffset, int yOffset, int alpha) {
        canvas = GetGraphics();
        cached_alpha = mPainter.getAlpha();
        int old_color = mPainter.getColor();

        if (alpha < 100) {
            mPainter.setAlpha((int) ((((double) alpha)/((double) 100))*255.0));
        }
        dstRect.left = x + mXoffset;
        dstRect.top = y + mYoffset;
        dstRect.right = x + xOffset + mXoffset;
        dstRect.bottom = y + yOffset + mYoffset;

        srcRect.left = desired_width;
        srcRect.top = desired_height;
        srcRect.right = desired_width + xOffset;
        srcRect.bottom = desired_height + yOffset;

        canvas.drawBitmap(((AndroidImage) bitmap).GetBitmap(), srcRect, dstRect, mPainter);

        mPainter.setColor(old_color);
        mPainter.setAlpha(cached_alpha);
    }

    public void DrawImage(otImage bitmap, int x, int y) {
        DrawImage(bitmap, x, y, 0, 0, bitmap.GetWidth(), bitmap.GetHeight());
    }

    public void DrawImage(otImage bitmap, int x, int y, int desired_width, int desired_height, int xOffset, int yOffset) {
        DrawImage(bitmap, x, y, desired_width, desired_height, xOffset, yOffset, 100);
    }

    public void DrawImage(otImage bitmap, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int alpha) {
        canvas = GetGraphics();
        cached_alpha = mPainter.getAlpha();
        int old_color = mPainter.getColor();

        if (alpha < 100) {
            mPainter.setAlpha((int) ((((double) alpha)/((double) 100))*255.0));
        }
        dstRect.left = x + mXoffset;
        dstRect.top = y + mYoffset;
        dstRect.right = x + width + mXoffset;
        dstRect.bottom = y + height + mYoffset;

        srcRect.left = srcX;
        srcRect.top = srcY;
        srcRect.right = srcX + srcWidth;
        srcRect.bottom = srcY + srcHeight;

        canvas.drawBitmap(((AndroidImage) bitmap).GetBitmap(), srcRect, dstRect, mPainter);

        mPainter.setColor(old_color);
        mPainter.setAlpha(cached_alpha);
    }

    public AndroidDrawPrimitives() {
        ignoreClears_DEBUG_FLAG = false;
        mDebuggableCanvas = false;
        canvas = null;
        mBuffer = null;
        mPainter = new Paint();
        mRenderingString = new MutableText();
        mCachedTextHeight = 0;
        background_color = 0;
        forground_color = 0;
        tempColor = 0;
        fontManager = null;
        mTypeface = null;
        mCachedTypeface = null;
        dstRect = new Rect(0, 0, 0, 0);
        srcRect = new Rect(0, 0, 0, 0);
        cached_alpha = 0;
        checkBitmap = null;
        arrowBitmap = null;
        copy = null;
        mXoffset = 0;
        mYoffset = 0;
        mPainter.setAntiAlias(true);
        mPainter.setSubpixelText(true);
        mPainter.setFilterBitmap(true);
    }

    private static final boolean CACHE_ASC_DESC = false;

    private long getKey(int style, char character) {
        final long x = character;
        return ((style << 16) |
                (mFont.bold ? x | BOLD_MASK : x)
                | (mFont.italic ? x | ITALLIC_MASK : x));
    }

    public void BitBlt(int dest_x, int dest_y, int dest_width, int dest_height, int src_x, int src_y) {
        if ((canvas = GetGraphics()) != null) {
            copy = Bitmap.createBitmap(mBuffer, src_x, src_y, dest_width, dest_height);
            mPainter.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(copy, dest_x, dest_y, mPainter);
            mPainter.setStyle(Paint.Style.STROKE);
            copy.recycle();
            copy = null;
        }
    }

    public boolean DisplayIsOK() {
        Canvas tempCanvas;
        try {
            canvas = tempCanvas = GetGraphics();

        } catch (Throwable t) {
            t.printStackTrace();
            canvas = null;
            return false;
        }
        return tempCanvas != null;
    }

    public void DoSlideDown(otImage inImage, otImage outImage, int inStartX, int inStartY, int inEndX, int inEndY, int step_width, int step_speed) {
        DrawImage(inImage, inStartX, inStartY, inEndX, inEndY, step_width, step_speed);
    }

    public void DoSlideLeft(otImage inImage, otImage outImage, int inStartX, int inStartY, int inEndX, int inEndY, int step_width, int step_speed) {
        DrawImage(inImage, inStartX, inStartY, inEndX, inEndY, step_width, step_speed);
    }

    public void DoSlideRight(otImage inImage, otImage outImage, int inStartX, int inStartY, int inEndX, int inEndY, int step_width, int step_speed) {
        DrawImage(inImage, inStartX, inStartY, inEndX, inEndY, step_width, step_speed);
    }

    public void DoSlideUp(otImage inImage, otImage outImage, int inStartX, int inStartY, int inEndX, int inEndY, int step_width, int step_speed) {
        DrawImage(inImage, inStartX, inStartY, inEndX, inEndY, step_width, step_speed);
    }

    public void DrawArrow(int left, int top, int width, int height) {
        int LINE_SIZE = 4;
        int LINE_WEIGHT = 3;
        int PADDING = 9;
        int HALF_HEIGHT = height / 2;
        int MIDPOINT_Y = top + HALF_HEIGHT;
        int MIDPOINT_X = left + width;
        if (arrowBitmap == null) {
            for (int i = 0; i < LINE_WEIGHT; i++) {
                DrawLine(MIDPOINT_X - PADDING - LINE_SIZE + i - i / 2, MIDPOINT_Y - LINE_SIZE - (i / 2), (MIDPOINT_X - PADDING) + i, MIDPOINT_Y);
                DrawLine(MIDPOINT_X - PADDING - LINE_SIZE + i - i / 2, MIDPOINT_Y + LINE_SIZE + (i / 2), (MIDPOINT_X - PADDING) + i, MIDPOINT_Y);
            }
            return;
        }
        if ((canvas = GetGraphics()) != null) {
            canvas.drawBitmap(arrowBitmap, (left + width) - arrowBitmap.getWidth(), ((top + (height / 2)) - (arrowBitmap.getHeight() / 2)), mPainter);
        }
    }

    public void DrawCheck(int left, int top, int width, int height) {
        int LINE_SIZE = 4;
        int LINE_WEIGHT = 3;
        int PADDING = LINE_SIZE;
        int HALF_HEIGHT = height / 2;
        int MIDPOINT_Y = top + HALF_HEIGHT;
        if (checkBitmap == null) {
            for (int i = 0; i < LINE_WEIGHT; i++) {
                DrawLine(left + i, MIDPOINT_Y, left + PADDING, (MIDPOINT_Y + LINE_SIZE) - i);
                DrawLine(left + PADDING, (MIDPOINT_Y + LINE_SIZE) - i, (left + (PADDING * 3)) - i, MIDPOINT_Y - LINE_SIZE);
            }
            return;
        }
        if ((canvas = GetGraphics()) != null) {
            canvas.drawBitmap(checkBitmap, left, top, mPainter);
        }
    }

    public void DrawLine(int left, int top, int width, int height) {
        if ((canvas = GetGraphics()) != null) {
            mPainter.setColor(forground_color);
            canvas.drawLine(left, top, width + 2, height, mPainter);
        }
    }

    public void DrawRect(int left, int top, int width, int height) {
        if ((canvas = GetGraphics()) != null) {
            mPainter.setStyle(Paint.Style.STROKE);
            mPainter.setColor(forground_color);
            canvas.drawRect(left, top, width + left, height + top, mPainter);
        }
    }

    public void DrawStringWithGlyphsAtOffset(int[] inString, int[] inOffsets, int inNumOffsets, int inStartX, int inStartY) {
        if ((canvas = GetGraphics()) != null) {
            mPainter.setColor(forground_color);
            mPainter.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < inNumOffsets; i++) {
                canvas.drawText((((char) (AndroidDrawPrimitives.lookupHebrew.charactersByGlyph[inString[i]] & 0xffff)) + "" + ((char) 0)), 0, 1, inOffsets[i] + inStartX, inStartY + GetCurrentFontAscender(), mPainter);
            }
        }
    }

    public void Erase(int left, int top, int width, int height) {
        canvas = GetGraphics();
        int saveBgColor = background_color;
        if (mDebuggableCanvas && drawDebugImages) {
            ((DebugCanvas) canvas).SaveToFile("Erase_canvas_before_");
            background_color = Color.WHITE;
        }
        if (canvas != null) {
            mPainter.setStyle(Paint.Style.FILL);
            mPainter.setColor(background_color);
            canvas.drawRect(left, top, width + left, height + top, mPainter);
        }
        if (mDebuggableCanvas && drawDebugImages) {
            ((DebugCanvas) canvas).SaveToFile("Erase_canvas_after_");
        }
        background_color = saveBgColor;
    }

    public void FillCircle(int midpointX, int midpointY, int radius) {
        if ((canvas = GetGraphics()) != null) {
            mPainter.setStyle(Paint.Style.FILL);
            mPainter.setColor(forground_color);
            canvas.drawCircle(midpointX, midpointY, radius, mPainter);
        }
    }

    @Override
    public void FillRect(int left, int top, int right, int bottom) {
        if ((canvas = GetGraphics()) != null) {
            mPainter.setStyle(Paint.Style.FILL);
            mPainter.setColor(background_color);
            canvas.drawRect(left, top, right + left, bottom + top, mPainter);
        }
    }

    public void FillRoundedRect(int inX, int inY, int inWidth, int inHeight) {
        FillRect(inX, inY, inWidth, inHeight);
    }

    public void FinalizeDraw() {
    }

    public int GetCurrentFontAscender() {
        return (int) Math.abs(mPainter.getFontMetrics().top);
    }

    public int GetCurrentFontDescender() {
        return (int) Math.abs(mPainter.getFontMetrics().bottom);
    }

    public Bitmap GetDoubleBuffer() {
        return mBuffer;
    }

    public int GetGlyphForCharacter(char character) {
        return AndroidDrawPrimitives.lookupHebrew.glyphsByCharacter.get(character & 0xffff);
    }

    public int GetGlyphHeight(int glyphID) {
        return GetCurrentFontDescender() + GetCurrentFontAscender();
    }

    @Override
    public int GetGlyphWidth(int glyphID) {
        return GetStringWidth(new StringBuilder().append((char) (AndroidDrawPrimitives.lookupHebrew.charactersByGlyph[glyphID] & 0xffff)).append("\u0000").toString().toCharArray(), 1);
    }

    public Canvas GetGraphics() {
        return (mBuffer != null && mCanvasInternal != null)? mCanvasInternal : mCanvasExternal;
    }

    public int GetRenderingStringHeight() {
        return mRenderingStringHeight;
    }

    public int GetRenderingStringWidth() {
        return mRenderingStringWidth;
    }

    private static final HashMap<String, LongSparseArray<Float>> charWidths = new HashMap<>();

    public int GetStringWidth(char[] pString, int numberOfGlyphs) {
        if (shouldCacheCharWidths) {
            final String face = mFont.face;

            LongSparseArray<Float> cache = charWidths.get(face);
            if (cache == null) {
                /* new cache */
                cache = new LongSparseArray<Float>();
                charWidths.put(face, cache);
            }

            float sz = 0.0f;
            final int uniquestyleid = 0;
            for (int i = 0; i < numberOfGlyphs; i++) {
                final long key = getKey(uniquestyleid, pString[i]);
                Float f = cache.get(key);
                if (f == null) {
                    f = mPainter.measureText(pString, i, 1);
                    cache.put(key, f);
                }
                sz += f.floatValue();
            }
            return Math.round(sz);
        }
        else {
            return Math.round(mPainter.measureText(pString, 0, numberOfGlyphs));
        }
    }

    public void GradientFillHoriz(int sXStart, int sYStart, int sXEnd, int sYEnd, HighlightColor sStartColor, HighlightColor sEndColor) {
    }

    public void GradientFillVert(int sXStart, int sYStart, int sXEnd, int sYEnd, HighlightColor sStartColor, HighlightColor sEndColor) {
        int startColor = (sStartColor.alpha << 24) | (sStartColor.red << 16) | (sStartColor.green << 8) | sStartColor.blue;
        int endColor = (sEndColor.alpha << 24) | (sEndColor.red << 16) | (sEndColor.green << 8) | sEndColor.blue;

        if ((canvas = GetGraphics()) != null) {
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(sXStart, sYStart, sXStart, sYEnd, endColor, startColor, Shader.TileMode.CLAMP));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(sXStart, sYStart, sXStart + sXEnd, sYStart + sYEnd, paint);
        }
    }

    public void InitializeDraw() { }

    @Override
    public void SetBackColor(HighlightColor inColor) {
        super.SetBackColor(inColor);
        background_color = (inColor.alpha << 24) | (inColor.red << 16) | (inColor.green << 8) | inColor.blue;
    }

    public void SetDoubleBuffer(Bitmap inBuffer) {
        mBuffer = inBuffer;
        mCanvasInternal = new DebugCanvas(mBuffer);
        mDebuggableCanvas = true;
    }

    @Override
    public void SetForeColor(HighlightColor inColor) {
        super.SetForeColor(inColor);
        forground_color = (inColor.alpha << 24) | (inColor.red << 16) | (inColor.green << 8) | inColor.blue;
    }

    public void SetIgnoreDoubleBuffer(boolean inIgnore) {
        mIgnoreDoubleBuffer = inIgnore;
    }

    public boolean SupportsOverdrawBrushHighlights() {
        return false;
    }

    public boolean SupportsOverdrawHighlights() {
        return false;
    }

    public boolean SupportsOverdrawPenHighlights() {
        return true;
    }

    public boolean SupportsOverdrawUnderlineHighlights() {
        return true;
    }
    
    public void setDrawingOffset(int xOffset, int yOffset) {
    	mXoffset = xOffset;
    	mYoffset = yOffset;
    }

    public static boolean drawDebugImages = false;
    @Override
    public void finalize() {
        mCanvasExternal = null;
        mCanvasInternal = null;
        canvas = null;
        mBuffer = null;
        mPainter = null;
        mRenderingString = null;
        fontManager = null;
        mTypeface = null;
        dstRect = null;
        srcRect = null;
        checkBitmap = null;
        arrowBitmap = null;
        copy = null;
    }
}
