// Stand-in for Orion Viewer's DjVu core (universe.constellation.orion.viewer.djvu.DjvuCore), a
// JNI binding to djvulibre that no registry serves. Written from its callers: opening always
// fails with an unchecked exception, which every caller catches and reports as a failed open.
package universe.constellation.orion.viewer.djvu;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.TextWord;

public class DjvuCore {

    public DjvuCore(String path) {
        throw new UnsupportedOperationException("No DjVu engine in this build: cannot open " + path);
    }

    public int countPages() {
        return 0;
    }

    public PointF getPageSize(int page) {
        throw new IndexOutOfBoundsException("No page " + page + " in a document with no pages");
    }

    public void drawPage(Bitmap bm, float scale, int page, int sizeX, int sizeY,
                         int patchX, int patchY, int patchWidth, int patchHeight) {
        throw new UnsupportedOperationException("No DjVu renderer in this build");
    }

    public void updatePage(Bitmap bm, float scale, int page, int sizeX, int sizeY,
                           int patchX, int patchY, int patchWidth, int patchHeight) {
        throw new UnsupportedOperationException("No DjVu renderer in this build");
    }

    public LinkInfo[] getPageLinks(int page) {
        return new LinkInfo[0];
    }

    public TextWord[][] textLines(int page) {
        return new TextWord[0][];
    }

    public void onDestroy() {
    }
}
