/*
 * Resolves a font family name and text style to a Typeface, caches each result per family and
 * style pair, and applies it to TextViews. get checks the cache and otherwise calls innerGet,
 * caching only non-null results, so a failed load is retried on the next call and the caller's
 * default is returned in the meantime. innerGet uses Typeface.create for most names. On older API
 * levels it loads bundled Roboto .ttf files from assets for "sans-serif" names, building the file
 * name from the name's variant and the requested style.
 */
package com.talnemex.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.talnemex.baselib.app.ApplicationBase;

import java.util.concurrent.ConcurrentHashMap;

public class TypefaceManager {

	/**
	 * Variant codes, used as indexes into TEXTSTYLE_SUPPORT.
	 */
	private static final int ROBOTO_REGULAR = 0;
	private static final int ROBOTO_CONDENSED = 1;
	private static final int ROBOTO_CONDENSED_LIGHT = 2;
	private static final int ROBOTO_BLACK = 3;
	private static final int ROBOTO_MEDIUM = 4;
	private static final int ROBOTO_LIGHT = 5;
	private static final int ROBOTO_THIN = 6;

	/**
	 * Bit mask of the style suffixes that exist as asset files for each variant, indexed by the
	 * codes above: regular and condensed allow bold and italic, the rest italic only.
	 */
	private static final int[] TEXTSTYLE_SUPPORT = new int[] {Typeface.ITALIC | Typeface.BOLD, 
		Typeface.ITALIC | Typeface.BOLD, 
		Typeface.ITALIC, //Condensed-Light 
		Typeface.ITALIC, //Black
		Typeface.ITALIC, //Medium
		Typeface.ITALIC, //Light
		Typeface.ITALIC, //Thin
	};

	/**
	 * Cache key whose equals and hashCode both cover family and style; family is never null,
	 * because get builds keys only for non-empty names.
	 */
	private static final class FontStyle {
		private final String family;
		private final int style;

		public FontStyle(final String family, final int style) {
			this.family = family;
			this.style = style;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			FontStyle fontStyle = (FontStyle) o;
			if (style != fontStyle.style) {
				return false;
			}
			if (!family.equals(fontStyle.family)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = family.hashCode();
			result = 31 * result + style;
			return result;
		}

    	@Override
    	public String toString() {
    	    return "FontStyle{" +
    	            "family='" + family + '\'' +
    	            ", style=" + style +
    	            '}';
    	}
	}

	private static ConcurrentHashMap<FontStyle, Typeface> sTypefaces = new ConcurrentHashMap<FontStyle, Typeface>();

	public static boolean updateTextViewTypeface(final TextView view, final String fontFamily) {
		// Keeps the view's current style, or NORMAL (0) when the view has no typeface.
		return updateTextViewTypeface(view, fontFamily, (view != null && view.getTypeface() != null) ? view.getTypeface().getStyle() : 0);
	}

	/**
	 * Returns true only when a typeface was found and set; when none is found, the view keeps its
	 * typeface.
	 */
	public static boolean updateTextViewTypeface(final TextView view, final String fontFamily, final int style) {
		boolean result = false;
		if (view != null) {
			Typeface tf = get(fontFamily, style);
			if (tf != null) {
				view.setTypeface(tf);
			}
			if (tf != null) {
				result = true;
			}
		}
		return result;
	}

	public static Typeface get(final String fontFamily, final Typeface defaultTypeFace) {
		return get(fontFamily, Typeface.NORMAL, defaultTypeFace);
	}

	public static Typeface get(final String fontName) {
		return get(fontName, Typeface.NORMAL, null);
	}

	public static Typeface get(final String fontName, final int style) {
		return get(fontName, style, null);
	}

	/**
	 * An empty name skips the lookup and returns defaultTypeFace.
	 */
	public static Typeface get(final String fontName, final int style, final Typeface defaultTypeFace) {
		Typeface result = defaultTypeFace; 
		if (!TextUtils.isEmpty(fontName)) {
			final FontStyle key = new FontStyle(fontName, style);
			result = sTypefaces.get(key);

			if (result == null) {
				result = innerGet(fontName, style);
				if (result != null) {
					sTypefaces.put(key, result);
				}
			}
		}
		if (result != null) {
			return result;
		}else {
			return defaultTypeFace;
		}
	}

	private static Typeface innerGet(final String fontName, final int style) {
		Typeface result;

		if (!fontName.contains("sans-serif")) {
			result = Typeface.create(fontName, style);
		} else if ((fontName.contains("-black") || fontName.contains("-medium") || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || "sans-serif-thin".equals(fontName))) {
			// load the bundled Roboto font from assets
			final StringBuilder path = new StringBuilder("fonts/Roboto");
			int fontStyle = 0;

			// The dash is added only for non-condensed names, because "Condensed-" already ends
			// with one: "fonts/Roboto-Light" versus "fonts/RobotoCondensed-Light".
			if (!fontName.contains("-condensed")) {
				path.append('-');
			}

			if (fontName.contains("-condensed")) {
				path.append("Condensed-");
    	    	fontStyle = ROBOTO_CONDENSED;
    	    	if (fontName.contains("-light")) {
    	    		path.append("Light");
    	    		fontStyle = ROBOTO_CONDENSED_LIGHT;
    	    	}
    	    } else {
    	    	if (fontName.contains("-light")) {
    	    		path.append("Light");
    	    		fontStyle = ROBOTO_LIGHT;
    	    	} else {
    	    		if (fontName.contains("-thin")) {
        				path.append("Thin");
        				fontStyle = ROBOTO_THIN;
        			} else {
        				if (fontName.contains("-medium")) {
        		    		path.append("Medium");
        		    		fontStyle = ROBOTO_MEDIUM;
        		    	} else {
        		    		if (fontName.contains("-black")) {
        		    			path.append("Black");
        		    			fontStyle = ROBOTO_BLACK;
        		    		}
        		    	}
        			}
    	    	}
    	    }
    	    // "sans-serif-condensed-light" with ITALIC gives variant 2, whose mask allows italic,
    	    // so the file is "fonts/RobotoCondensed-LightItalic.ttf"; plain "sans-serif" with
    	    // NORMAL gives "fonts/Roboto-Regular.ttf". A style missing from the variant's mask
    	    // adds no suffix, so "sans-serif-light" with BOLD loads "fonts/Roboto-Light.ttf".
    	    if (style == Typeface.NORMAL && (fontStyle == ROBOTO_CONDENSED || fontStyle == ROBOTO_REGULAR)) {
    	    	path.append("Regular");
    	    } else {
    	    	if (style == Typeface.BOLD_ITALIC && (TEXTSTYLE_SUPPORT[fontStyle] & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC) {
    	    		path.append("BoldItalic");
    	    	} else {
    	    		if (style == Typeface.BOLD && (TEXTSTYLE_SUPPORT[fontStyle] & Typeface.BOLD) != 0) {
    	    			path.append("Bold");
    	    		} else {
    	    			if (style == Typeface.ITALIC && (TEXTSTYLE_SUPPORT[fontStyle] & Typeface.ITALIC) != 0) {
    	    				path.append("Italic");
    	    			}
    	    		}
    	    	}
    	    }
    	    path.append(".ttf");

    	    Typeface tf = null;
    	    try {
    	    	tf = Typeface.createFromAsset(ApplicationBase.getInstance().getAssets(), path.toString()); 
    	    } catch (Exception e) {
    	    	LogTv.e("Error loading typeface " + fontName + ":" + style + " from " + path.toString());	
    	    }
    	    result = tf;
    	} else {
    		result = Typeface.create(fontName, style);
    	}
    	return result;
	}
}
