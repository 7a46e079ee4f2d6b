/*
 * Lists storage root paths. The primary root always comes first, then each mounted extra storage,
 * cut back from its app folder to its root, leaving out any that equals the primary root.
 */
package com.quanevo.bfg.placeholder;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage roots, for JProxy.getExternalResourcesPath to scan.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    /**
     * The primary external storage comes first, then every further mounted storage that the app's
     * context reports. Those report their app folder, <root>/Android/data/<package>/files, so the
     * root is the part before "/Android/data/".
     */
    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        // Added without a mount check, so the list always has at least this entry.
        String srPrimary = Environment.getExternalStorageDirectory().getAbsolutePath();
        list.add(new StorageInfo(srPrimary));

        File[] dirs = GameActivity.getGameActivity().getApplicationContext().getExternalFilesDirs(null);
        for (File dir : dirs) {
            // A null entry is a storage that is not available now.
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))
                continue;

            String srPath = dir.getAbsolutePath();
            int nIndex = srPath.indexOf("/Android/data/");
            // For "/storage/X/Android/data/pkg/files" the index is 10 and the root becomes
            // "/storage/X"; a path without the marker, or starting with it, is kept whole.
            if (nIndex > 0)
                srPath = srPath.substring(0, nIndex);

            // The primary storage's own app folder cuts back to the primary root and is dropped
            // here, so that root is not listed twice.
            if (!srPath.equals(srPrimary))
                list.add(new StorageInfo(srPath));
        }

        return list;
    }
}
