/*
 * Turns font data into a Typeface by copying the bytes into a fresh file in the app cache, loading
 * that file with Typeface.createFromFile and then deleting it. It also picks, from several font
 * variants, the one that best fits a requested bold/italic style. The file creation and copying
 * are done by TypefaceCompatUtil.
 */
package app.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.provider.FontsContractCompat;
import androidx.core.content.res.FontResourcesParserCompat;

class TypefaceCompatBaseImpl {

    @SuppressLint("BanConcurrentHashMap")
    private ConcurrentHashMap<Long, FontResourcesParserCompat.FontFamilyFilesResourceEntry> typefaceCache = new ConcurrentHashMap();

    // Picks the font closest to the requested weight (bold bit) and italic flag (italic bit)
    protected FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fonts, int style) {
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean targetItalic = (style & 2) != 0;
        FontsContractCompat.FontInfo bestFont = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo font : fonts) {
            // Weight distance is doubled, so any weight difference (at least 2) outweighs an
            // italic mismatch (1). Italic only breaks ties between equal weights. For style 3 the
            // target is weight 700, italic. A 600 non-italic font scores 100*2+1=201, and a 700
            // italic font scores 0.
            int score = (Math.abs(font.getWeight() - targetWeight) * 2) + (font.isItalic() == targetItalic ? 0 : 1);
            // The strict comparison keeps the earliest font among equal scores. An empty array
            // returns null.
            if (bestFont == null || bestScore > score) {
                bestFont = font;
                bestScore = score;
            }
        }
        return bestFont;
    }

    protected Typeface createFontFromStream(Context context, InputStream in) {
        // A null file, meaning no cache dir or no free name, gives null before any copying.
        File tmpFile = TypefaceCompatUtil.createTempFontFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (TypefaceCompatUtil.copyStreamToFile(tmpFile, in)) {
                // On a failed copy the partly written file is never loaded.
                Typeface createFromFile = Typeface.createFromFile(tmpFile.getPath());
                tmpFile.delete();
                return createFromFile;
            }
            tmpFile.delete();
            return null;
        } catch (RuntimeException e) {
            // A RuntimeException from loading the file yields null instead of propagating.
            return null;
        } finally {
            // Runs on every path, including exceptions, so the temp file never outlives the call.
            tmpFile.delete();
        }
    }

    public Typeface createFontFromResource(Context context, Resources res, int id, String path, int style) {
        File tmpFile = TypefaceCompatUtil.createTempFontFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            // A missing resource throws a RuntimeException from openRawResource, which the catch
            // below turns into a null result.
            if (TypefaceCompatUtil.copyRawResourceToFile(tmpFile, res, id)) {
                Typeface createFromFile = Typeface.createFromFile(tmpFile.getPath());
                tmpFile.delete();
                return createFromFile;
            }
            tmpFile.delete();
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    public Typeface createFromFontFamilyFiles(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style) {
        throw null;
    }

    public Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontInfo, Resources resources, int style) {
        throw null;
    }
}
