/*
 * Classifies files by MIME type and picks icon resources for them. Types come from the platform
 * MimeTypeMap with a local table of document types as fallback. Icons come from two XML resources,
 * each parsed on first use into a type map or an extension map. Predicates such as isImage test
 * type prefixes, and matchesAnyMimeType compares a file's type with a filter list that allows
 * wildcards.
 */
package com.lanvilor.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class MimeUtils {

    /**
     * Exact, case-sensitive list used by isWebImage; image types not listed here fail it.
     */
    private static final String[] imageMimeTypes = {
            "image/jpeg",
            "image/png",
            "image/bmp",
            "image/gif",
            "image/x-ico",
            "image/webp",
            "image/vnd.wap.wbmp",
            "image/x-adobe-dng",
    };

    /**
     * Built on first use by getMimeTypeForExtension; it maps a MIME type to its extension, so
     * lookups by extension scan the values.
     */
    private static volatile Map<String, String> mimeToExtension;
    /**
     * Icon tables parsed from iconsbytype and ficonsbyextension on first use, under the class
     * lock.
     */
    private static Map<String, Integer> mimeIcons;
    private static Map<String, Integer> extensionIcons;


    public static String resolveMimeType(String mime, String fileName) {
        if (TextUtils.isEmpty(mime)) {
            String ext = FileUtils.getExtension(fileName);
            if (!TextUtils.isEmpty(ext)) {
                MimeTypeMap singleton = MimeTypeMap.getSingleton();
                String mimeTypeFromExtension = singleton.getMimeTypeFromExtension(ext);
                return mimeTypeFromExtension;
            }
            return "*/*";
        }

        if (isVideo(mime)) {
            return "video/*";
        }

        if (isAudio(mime)) {
            return "audio/*";
        }

        if (isImage(mime)) {
            return "image/*";
        }

        if (isText(mime)) {
            return "text/*";
        }

        return mime;
    }

    public static int getIconForMime(String mimeType) {
        int result = R.drawable.ext_type_default;

        if (TextUtils.isEmpty(mimeType)) {
            return result;
        }

        try {
            if (mimeIcons == null) {
                synchronized (MimeUtils.class) {
                    if (mimeIcons == null) {
                        mimeIcons = new IconTypeParser(IconTypeParser.ParserType.mimeTypes).parse(PackageUtils.getResources().getXml(R.xml.iconsbytype));
                    }
                }
            }

            Integer value = mimeIcons.get(mimeType);
            if (value == null && mimeType.indexOf('/') >= 0) {
                int separator = mimeType.indexOf('/');
                String type = mimeType.substring(0, separator);
                mimeType.substring(separator + 1, mimeType.length());
                value = mimeIcons.get(type + "/*");
            }

            if (value != null) {
                result = value;
            }
        } catch (XmlPullParserException | IOException e) {
            // Failures while parsing the bundled XML surface as unchecked exceptions.
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * The extension table is consulted only when the MIME type gave the default icon, and then
     * only for a non-empty extension, which goes through FileUtils.getExtension first.
     */
    public static int getIconRes(String mimeType, String extension) {
        int result = getIconForMime(mimeType);
        if (result == R.drawable.ext_type_default) {
            if (extensionIcons == null) {
                synchronized (MimeUtils.class) {
                    if (extensionIcons == null) {
                        try {
                            extensionIcons = new IconTypeParser(IconTypeParser.ParserType.extensions).parse(PackageUtils.getResources().getXml(R.xml.ficonsbyextension));
                        } catch (IOException | XmlPullParserException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(extension)) {
                String ext = FileUtils.getExtension(extension);
                Integer value = extensionIcons.get(ext);

                if (value != null) {
                    result = value;
                }
            }
        }
        return result;
    }

    /**
     * Directories get "inode/directory". Otherwise the lowercased extension is looked up in
     * MimeTypeMap and then in the local table; the result is null when the name has no extension
     * and may be null for an unknown one.
     */
    public static String getFileMimeType(File file) {
        String result = null;

        if (file.isDirectory()) {
            return "inode/directory";
        }

        String ext = LocalFileUtils.getFileExtension(file.getName());
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            MimeTypeMap singleton = MimeTypeMap.getSingleton();
            result = singleton.getMimeTypeFromExtension(ext);

            if (TextUtils.isEmpty(result)) {
                result = getMimeTypeForExtension(ext);
            }
        }

        return result;
    }

    /**
     * Reverse lookup in the local table, then in MimeTypeMap. Several types share one extension,
     * such as doc or rtf, and ConcurrentHashMap iteration order is unspecified, so any of those
     * types may be returned.
     */
    public static String getMimeTypeForExtension(String extension) {
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();

            // Double-checked initialisation: the field is volatile and assigned only after the map
            // is filled, so readers never see a partial table.
            if (mimeToExtension == null) {
                synchronized (MimeUtils.class) {
                    if (mimeToExtension == null) {
                        Map<String, String> map = new ConcurrentHashMap<>(64);
                        map.put("application/pdf", "pdf");
                        map.put("image/vnd.djvu", "djvu");
                        map.put("application/vnd.ms-xpsdocument", "xps");
                        map.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
                        map.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
                        map.put("application/rtf", "rtf");
                        map.put("application/msword", "doc");
                        map.put("application/x-rtf", "rtf");
                        map.put("application/epub", "epub");
                        map.put("application/epub+zip", "epub");
                        map.put("application/x-cbr", "cbz");
                        map.put("application/doc", "doc");
                        map.put("application/vnd.msword", "doc");
                        map.put("application/vnd.ms-word", "doc");
                        map.put("application/winword", "doc");
                        map.put("application/word", "doc");
                        map.put("application/x-msw6", "doc");
                        map.put("application/x-msword", "doc");
                        map.put("application/x-fictionbook", "fb2");
                        map.put("application/x-fictionbook+xml", "fb2");
                        map.put("application/x-arj", "arj");
                        map.put("application/x-udf-image", "udf");
                        mimeToExtension = map;
                    }
                }
            }

            for (Map.Entry<String, String> entry : mimeToExtension.entrySet()) {
                if (TextUtils.equals(extension, entry.getValue())) {
                    return entry.getKey();
                }
            }
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean matchesAnyMimeType(File file, String mimes[]) {
        if (ArrayUtils.isArrayEmpty(mimes)) {
            return true;
        }

        String fileMimeType = getFileMimeType(file);

        for (String mimeType : mimes) {
            boolean matchesMime = false;

            if("*/*".equals(mimeType)) {
                matchesMime = true;
            } else if(!TextUtils.isEmpty(fileMimeType) && !TextUtils.isEmpty(mimeType)) {
                // fileTypeParts holds the filter entry's parts and mimeParts holds the file's.
                String fileTypeParts[] = mimeType.split("/");
                String mimeParts[] = fileMimeType.split("/");

                if(fileTypeParts.length == 2 && mimeParts.length == 2) {
                    boolean typeMatches = "*".equals(fileTypeParts[0]) ||
                            "*".equals(mimeParts[0]) ||
                            TextUtils.equals(fileTypeParts[0], mimeParts[0]);
                    boolean subtypeMatches = "*".equals(fileTypeParts[1]) ||
                            "*".equals(mimeParts[1]) ||
                            TextUtils.equals(fileTypeParts[1], mimeParts[1]);
                    matchesMime = typeMatches && subtypeMatches;
                }
            }

            if(matchesMime) {
                return true;
            }
        }

        return false;
    }

    /**
     * The prefix tests here and in isImage, isText and isVideo are case-sensitive, so "Video/mp4"
     * is not a video.
     */
    public static boolean isAudio(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio/");
    }

    /**
     * Проверяем возможно ли сделать стриминг.
     *
     * @param mimeType тип данных
     * @return {@code true} - если обе настройки включены и файл аудио или видео.
     */
    public static boolean isStreamable(String mimeType) {
        boolean result = PackageUtils.getAppProperties().streamingEnabled().getOr(false);
        result = result && PackageUtils.getDownloadPrefs().allowStreaming().getOr(true);
        result = result && (!TextUtils.isEmpty(mimeType) && isAudioOrVideo(mimeType));
        return result;
    }

    public static boolean isAudioOrVideo(String mimeType) {
        return isAudio(mimeType) || isVideo(mimeType);
    }

    public static boolean isImage(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/");
    }

    public static boolean isJpeg(String mimeType) {
        // Whole-string match ignoring case: "IMAGE/JPEG" passes but "image/jpg" does not.
        return !TextUtils.isEmpty(mimeType) && "image/jpeg".equalsIgnoreCase(mimeType);
    }

    public static boolean isOfficeDocument(String mime) {
        return StringUtils.isNotEmpty(mime) && FileTypes.isOfficeMimeType(mime);
    }

    /**
     * Проверяет что файл может быть документом.
     *
     * @param mimeType  mime type
     * @param extension расширение, используется только если файл все равно не определен как
     *                  документ.
     * @return {@code true} - можно показать как документ, {@code false} - иначе.
     */
    public static boolean isDocumentFile(String mimeType, String extension) {
        boolean result = isOfficeDocument(mimeType);

        if (!result) {
            result = FileTypes.isReaderExtension(extension);
        }

        return result;
    }

    /**
     * Either test is enough: the lowercased type is application/rtf or application/x-rtf, or the
     * extension equals "rtf" in any case.
     */
    public static boolean isRtf(String mimeType, String extension) {
        return (!TextUtils.isEmpty(mimeType)
                && ArrayUtils.arrayContains(new String[]{"application/rtf", "application/x-rtf"}, mimeType.toLowerCase()))
                || "rtf".equalsIgnoreCase(extension);
    }

    public static boolean isWebImage(String mimeType) {
        return StringUtils.isNotEmpty(mimeType) && isImage(mimeType) && ArrayUtils.arrayContains(imageMimeTypes, mimeType);
    }

    /**
     * Images, videos, office documents and types starting with the Android package archive type
     * count as previewable; null or empty gives false.
     */
    public static boolean isPreviewable(String mimeType) {
        return mimeType != null && (isImage(mimeType) || isVideo(mimeType) || isOfficeDocument(mimeType)
                || (StringUtils.isNotEmpty(mimeType) && mimeType.startsWith("application/vnd.android.package-archive")));

    }

    public static boolean isText(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("text/");
    }

    public static boolean isVideo(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/");
    }

}
