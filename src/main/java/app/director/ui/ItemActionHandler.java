/*
 * Handles menu and rename callbacks for one VideoFeed on the director screen. Mode 0 receives an
 * action code from 0 to 8. These codes show the feed as a layer, set it as preview, run stream
 * actions, toggle sound or looping, open the rename or add dialogs, or remove the feed. Codes
 * outside that range do nothing. The rename dialog is given a handler built with the mode 1
 * constructor, and mode 1 receives a name to update the feed's title and row. Each change to a
 * feed's stored state is followed by a call to saveVideos.
 */
package app.director.ui;

import android.net.Uri;
import android.view.ViewGroup;

import app.account.LicenseKt;
import app.account.UiKit;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

public final class ItemActionHandler implements Function1 {
    public final DirectorActivity activity;
    public final VideoFeed item;
    public final int mode;

    public ItemActionHandler(DirectorActivity director, VideoFeed entryInfo) {
        this.mode = 0;
        this.activity = director;
        this.item = entryInfo;
    }

    public ItemActionHandler(VideoFeed entryInfo, DirectorActivity director) {
        this.mode = 1;
        this.item = entryInfo;
        this.activity = director;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                int action = (Integer) obj;
                switch (action) {
                    case 0:
                        activity.getMixer().showLayer(item);
                        break;
                    case 1:
                        activity.getMixer().setPreview(item);
                        break;
                    case 2:
                        // Codes 2 and 3 hand StreamActionRunnable actions 0 and 1 to the worker
                        // pool instead of running them here.
                        activity.workerPool.execute(new StreamActionRunnable(item, 0));
                        break;
                    case 3:
                        activity.workerPool.execute(new StreamActionRunnable(item, 1));
                        break;
                    case 4:
                        item.soundEnabled = !item.soundEnabled;
                        // Turning sound off resets the stereo sample count while the stereoRing
                        // lock is held. Turning it back on leaves the count alone.
                        if (!item.soundEnabled) {
                            AudioCapture audio = activity.getLowerThirdStyle();
                            synchronized (audio.stereoRing) {
                                audio.stereoCount = 0;
                            }
                        }
                        activity.saveVideos();
                        break;
                    case 5:
                        item.looping = !item.looping;
                        activity.saveVideos();
                        break;
                    case 6:
                        int bgDeep = UiKit.bgDeep;
                        String localized = LicenseKt.localized("Name", "\u0c2a\u0c47\u0c30\u0c41");
                        String title = item.title;
                        UiKit.showTextInputDialog(activity, localized, title, null, new ItemActionHandler(item, activity), 24);
                        break;
                    case 7:
                        activity.showAddVideosDialog();
                        break;
                    case 8:
                        // Removal proceeds in this order: row view, camera assignment, frame
                        // source, stream action 2, mixer source and saved list. Permissions and
                        // files are released after that.
                        RowViews row = (RowViews) activity.cameraMap.remove(item);
                        if (row != null) {
                            ViewGroup viewGroup = activity.imgRow;
                            // imgRow is assigned after construction, so reaching this point before
                            // then throws.
                            if (viewGroup == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("imgRow");
                                throw null;
                            }
                            viewGroup.removeView(row.root);
                        }
                        activity.assignedCams.remove(item);
                        item.frameSource = null;
                        activity.workerPool.execute(new StreamActionRunnable(item, 2));
                        activity.getMixer().removeSource(item);
                        activity.saveVideos();
                        try {
                            // Flag 1 is the read grant. Releasing a grant that is not held throws,
                            // and that failure is ignored so removal continues.
                            activity.getContentResolver().releasePersistableUriPermission(Uri.parse(item.uri), 1);
                        } catch (Exception ignored) {
                        }
                        // Only files copied into the app's own videos folder are deleted
                        Uri uriParse = Uri.parse(item.uri);
                        Uri uri = null;
                        if (Intrinsics.areEqual(uriParse.getScheme(), "file")) {
                            String path = uriParse.getPath();
                            if (path == null) {
                                path = "";
                            }
                            String filePath = new File(activity.getFilesDir(), "videos").getPath();
                            Intrinsics.checkNotNullExpressionValue(filePath, "getPath(...)");
                            // A plain prefix test against the videos folder under getFilesDir.
                            // Content URIs and file paths elsewhere leave uri null and are not
                            // deleted.
                            if (StringsKt.startsWith(path, filePath, false)) {
                                uri = uriParse;
                            }
                        }
                        if (uri != null) {
                            String path2 = uri.getPath();
                            if (path2 != null) {
                                new File(path2).delete();
                            }
                        }
                        activity.refreshItemViews();
                        break;
                }
                return Unit.INSTANCE;
            default:
                String name = (String) obj;
                Intrinsics.checkNotNullParameter(name, "n");
                // An empty name is ignored, which leaves the title, row and saved list unchanged.
                if (name.length() > 0) {
                    item.title = name;
                    RowViews row2 = (RowViews) activity.cameraMap.get(item);
                    if (row2 != null) {
                        // Only a feed that still has a row in cameraMap gets its label updated,
                        // while the title is stored either way.
                        row2.titleView.setText("🎬 " + name);
                    }
                    activity.saveVideos();
                }
                return Unit.INSTANCE;
        }
    }
}
