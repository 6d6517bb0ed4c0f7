/*
 * Batch callback that fills the given URI set according to three flags. syncRoot adds the trash
 * URI, and syncChildren adds the two search URIs. syncSubfiles adds each source id's folder
 * contents URI, then reader or media store URIs depending on the running package. If any
 * CloudFiles are given, it also adds the all-files URI plus one deep link per file. Last, it sends
 * one local broadcast per idMapping entry.
 */
package app.sync2;

import android.content.Intent;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class UriCollector implements BatchOperation.BatchCallback {

    public final boolean syncRoot;
    public final boolean syncChildren;
    public final boolean syncSubfiles;
    public final Set sourceIds;
    public final CloudFile[] sources;
    public final HashMap idMapping;

    public UriCollector(boolean syncRoot, boolean syncChildren, boolean syncSubfiles, Set sourceIds, CloudFile[] sources, HashMap idMapping) {
        this.syncRoot = syncRoot;
        this.syncChildren = syncChildren;
        this.syncSubfiles = syncSubfiles;
        this.sourceIds = sourceIds;
        this.sources = sources;
        this.idMapping = idMapping;
    }

    @Override
    public final void onChanged(HashSet  uris) {
        if (this.syncRoot) {
            uris.add(CloudContract.FolderUris.getTrashUri());
        }

        if (this.syncChildren) {
            uris.add(CloudContract.Files2.getSearchUri());
            uris.add(CloudContract.Files2.getSearchCategoriesUri());
        }

        if (this.syncSubfiles) {
            Iterator itr = this.sourceIds.iterator();

            while (itr.hasNext()) {
                String sourceId = (String) itr.next();
                uris.add(CloudContract.FolderUris.getFolderContentsUri(sourceId));
            }

            if (PackageUtils.is4sharedReader()) {
                ReaderViewMapper.addDefaultUris(uris);
            }

            if (PackageUtils.is4shared()) {
                uris.add(CloudContract.FolderUris.getMediaStoreUri());
            }

            // sources must be non-null whenever syncSubfiles is set; an empty array adds neither
            // the all-files URI nor any deep link.
            if (this.sources.length != 0) {
                uris.add(CloudContract.Files2.getSearchOrAllUri(false));
                CloudFile[] sourceFiles = this.sources;
                int length = sourceFiles.length;
                int index = 0;

                while (index < length) {
                    CloudFile file = sourceFiles[index];
                    uris.add(CloudContract.FolderUris.getDeepLinkUri(file.getSourceId()));
                    ++index;
                }
            }

            // Each idMapping key is an old source id and its value is the new one; both travel as
            // the original_id and new_id extras. These broadcasts go out directly during
            // onChanged, not through the URI set.
            itr = this.idMapping.keySet().iterator();

            while (itr.hasNext()) {
                String oldSourceId = (String) itr.next();
                String newSourceId = (String) this.idMapping.get(oldSourceId);
                Intent intent = new Intent(new Intent("file_change_source_id"));
                intent.putExtra("original_id", oldSourceId);
                intent.putExtra("new_id", newSourceId);
                PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
