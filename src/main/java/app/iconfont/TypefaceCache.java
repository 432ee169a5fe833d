package app.iconfont;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * FontFile 캐싱용 클래스
 */
public abstract class TypefaceCache {
    public static final HashMap cache = new HashMap();

    /**
     * FontFile 라이드 및 캐싱을 수행한다.
     *
     * @param assets    assets 폴더 매니저
     * @param filePath  폰트 파일 위치정보
     * @return          Typeface 객체
     */
    public static Typeface loadTypeface(AssetManager assets, String filePath) {
        // Locking the map makes check-and-insert atomic, so a path is loaded at most once. Entries
        // are never evicted. If createFromAsset throws, nothing is cached.
        synchronized (cache) {
            Typeface typeface = null;
            if (cache.containsKey(filePath)) {
                typeface = (Typeface) cache.get(filePath);
            } else {
                typeface = Typeface.createFromAsset(assets, filePath);
                cache.put(filePath, typeface);
            }
            return typeface;
        }
    }

}
