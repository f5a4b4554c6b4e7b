/*
 * Holds the drawing state for text rendering: foreground and background colors, the current font,
 * and a reusable pair of glyph and offset arrays. The constructor seeds the colors from
 * SettingsManager and the font from the default font. Width and height queries, GetGlyphWidth and
 * FillRect are overridable hooks here and return 0 or do nothing. The layout helpers build on
 * them: ConvertRTLGlyphsOffsetsToLTR measures through GetGlyphWidth, and DrawCheckedArea paints
 * through SetBackColor and FillRect.
 */
package unnamed;

import core.otFoundation.font.otFontManager;

public class GlyphRenderer extends BaseRecord {
	
	protected int mRenderingStringHeight;
	protected int mRenderingStringWidth;
	protected boolean mIgnoreDoubleBuffer = false;
	protected HighlightColor mForeColor;
	protected HighlightColor mBackColor;
	protected boolean mFontSet;
	protected TextFont mFont;
	protected int[] mGlyphs;
	protected int[] mOffsets;
	protected int mGlyphOffsetArraySize;
	protected int mGlyphOffsetsLen;
	protected boolean mDrawRenderStringWithGlyphs;
	
	/**
	 * Delegates to the (String, int) overload, passing the buffer's full length.
	 */
	public int GetStringHeight(MutableText text) {
		return GetStringHeight(text.buffer.toString(), text.buffer.length());
	}
	
	public int GetStringWidth(MutableText text) {
		return GetStringWidth(text.buffer.toString(), text.buffer.length());
	}
	
	public GlyphRenderer() {
		mForeColor = new HighlightColor();
		mBackColor = new HighlightColor();
		this.mForeColor.copyFrom(SettingsManager.getInstance().resolveColor(null, 0x191));
		this.mBackColor.copyFrom(SettingsManager.getInstance().resolveColor(null, 0x192));
		this.mFontSet = false;
		this.mFont = new TextFont();
		this.mFont.copyFrom(otFontManager.Instance().GetDefaultFont());
		this.mGlyphs = null;
		this.mOffsets = null;
		this.mGlyphOffsetArraySize = 0;
		this.mGlyphOffsetsLen = 0;
		this.mDrawRenderStringWithGlyphs = false;
	}
	
	public static GlyphRenderer CreateInstance() {
		return null;
	}
	
	public int GetStringHeight(String text, int len) {
		return 0;
	}
	
	public int GetStringWidth(String text, int len) {
		return 0;
	}
	
	public int GetGlyphWidth(int id) {
		return 0;
	}
	
	public void FillRect(int x, int y, int w, int h) {
	}
	
	public void DrawHighlightLine(int x1, int x2, int x3, int y1, int y2, Highlighter type, int x4, boolean value) {
	}
	
	/**
	 * Reverses glyph order and then recomputes each offset from the run's right edge, using
	 * GetGlyphWidth. Example: glyphs a,b,c with offsets 0,5,9 and widths 5,4,4 give a total of
	 * 9+4=13. After the swap the glyphs are c,b,a with offsets 9,5,0, and the second loop turns
	 * these into 13-9-4=0, 13-5-4=4 and 13-0-5=8.
	 */
	public void ConvertRTLGlyphsOffsetsToLTR(int[] glyphs, int[] offsets, int len) {
		if (len <= 0) {
			return;
		}
		int i = 0;
		// The total width must be taken before the swap, while the last entry is still the
		// rightmost glyph.
		int totalWidth = offsets[len - 1];
		totalWidth += this.GetGlyphWidth(glyphs[len - 1]);
		for (i = 0; i < len / 2; ++i) {
			int glyph = glyphs[i];
			int mirrored = len - i - 1;
			glyphs[i] = glyphs[mirrored];
			glyphs[mirrored] = glyph;
			int offset = offsets[i];
			offsets[i] = offsets[mirrored];
			offsets[mirrored] = offset;
		}
		for (i = 0; i < len; ++i) {
			offsets[i] = totalWidth - offsets[i] - this.GetGlyphWidth(glyphs[i]);
		}
	}
	
	public void CopyGlyphsOffsets(int[] glyphs, int[] offsets, int glyphOffsetsLen) {
		// The arrays grow only when they are too small, to the requested length plus 10 spare
		// slots. For example, a capacity of 20 and a length of 25 allocate 35. Old contents are
		// dropped because the copy below overwrites them.
		if (this.mGlyphOffsetArraySize < glyphOffsetsLen) {
			if (this.mGlyphs != null) {
				this.mGlyphs = null;
			}
			if (this.mOffsets != null) {
				this.mOffsets = null;
			}
			int newSize = glyphOffsetsLen + 10;
			this.mGlyphOffsetArraySize = newSize;
			this.mGlyphs = new int[newSize];
			this.mOffsets = new int[newSize];
		}
		BaseRecord.arrcpy(this.mGlyphs, glyphs, glyphOffsetsLen);
		BaseRecord.arrcpy(this.mOffsets, offsets, glyphOffsetsLen);
		this.mGlyphOffsetsLen = glyphOffsetsLen;
	}
	
	/**
	 * Paints the whole rectangle in fore and then sets the back color, which stays in effect
	 * afterwards. When checked, it draws step-sized squares in back on alternating cells, row by
	 * row from the bottom up. step must be positive or the loop never advances.
	 */
	public void DrawCheckedArea(int x, int y, int w, int h, int step, HighlightColor fore, HighlightColor back, boolean checked) {
		this.SetBackColor(fore);
		this.FillRect(x, y, w, h);
		this.SetBackColor(back);
		if (checked) {
			// fill alternating squares row by row, from the bottom up
			int bottom = h + y;
			int count = 0;
			int cellX = x;
			for (;;) {
				int right = x + w;
				// Clips the last cell of a row to the rectangle's right edge. For example, with
				// x=0, w=10 and step=4, the cell at 8 gets width 2.
				int width = cellX + step > right ? right - cellX : step;
				int top = bottom - step;
				int height;
				int cellY;
				// The topmost row is shortened so it does not extend above y.
				if (top < y) {
					height = bottom - y;
					cellY = y;
				} else {
					height = step;
					cellY = top;
				}
				this.FillRect(cellX, cellY, width, height);
				cellX = step * 2 + cellX;
				if (cellX >= right) {
					count++;
					// Odd rows start one step in, which offsets the squares into a checker
					// pattern.
					cellX = count % 2 == 1 ? x + step : x;
					if (top <= y)
						return;
					bottom = top;
				}
			}
		}
		return;
	}
	
	public HighlightColor GetForeColor() {
		return this.mForeColor;
	}
	
	public void SetForeColor(HighlightColor color) {
		// Copies into the existing color object, so a reference returned by GetForeColor keeps
		// reflecting later sets.
		this.mForeColor.copyFrom(color);
	}
	
	public HighlightColor GetBackColor() {
		return this.mBackColor;
	}
	
	public void SetBackColor(HighlightColor color) {
		this.mBackColor.copyFrom(color);
	}
}
