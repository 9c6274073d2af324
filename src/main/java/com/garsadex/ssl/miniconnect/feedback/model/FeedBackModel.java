/*
 * Sends a user feedback report. The photos the user picked are scaled down and saved as JPEG
 * copies under external storage. A background task then writes the report as feed.json, asks
 * FeedBackManager to export the logs, zips the photos, the JSON and the log archive into one file,
 * and uploads it. Control runs from submitFeedBack through the Glide callbacks of saveImageFile to
 * buildFeedBackItemExecuteTask, then to FeedBackTask on a shared single-thread executor. Last
 * comes onPostExecute, which saves the item in the local history and notifies the listener. The
 * task holds the model and the listener only through weak references.
 */
package com.garsadex.ssl.miniconnect.feedback.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.feedback.FeedBackManager;
import com.garsadex.ssl.miniconnect.feedback.bean.FeedBackData;
import com.garsadex.ssl.miniconnect.feedback.bean.FeedBackItem;
import com.garsadex.ssl.miniconnect.feedback.bean.ImageItem;
import com.garsadex.ssl.service.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class FeedBackModel {
    private static final String TAG = "FeedBackModel";
    /**
     * One thread shared by every instance, so tasks run in the order they are queued and two
     * submissions never write feed.json or build a zip at the same time.
     */
    private static final ExecutorService FEED_BACK_MODEL_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Width and height in pixels asked of Glide for each photo's decoded bitmap.
     */
    private static final int RESIZE_IMAGE_SIZE = 1080;
    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale.
     */
    private static final int COMPRESS_QUALITY = 90;

    /**
     * Absolute external storage root; every working path (feedImages, feedJson, the zips) is built
     * under it.
     */
    private String mStorePath;
    private String mDate;

    /**
     * Gets the final result of each submission, and also a direct failure call when saving the
     * photos fails.
     */
    FeedBackListener mFeedBackListener;

    public FeedBackModel(FeedBackListener feedBackListener) {
        mStorePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Fixed once per model, so every submission from this instance gets the same
        // androidFeedBack_<date>.zip name. Like the exported logs' names, it has no colon, which
        // storage with FAT name rules refuses.
        mDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        mFeedBackListener = feedBackListener;
    }

    public interface FeedBackListener {
        /**
         * Called with false and null on any failure, or with true and the log number taken from
         * FeedBackManager on success.
         */
        void feedBack(boolean isSuccess, String sanforTicketNo);
    }


    /**
     * Uploads one report in the background. It returns the item with its log number set, or null
     * on any failure, which onPostExecute turns into feedBack(false, null).
     */
    private static class FeedBackTask extends AsyncTask<Void, Void, FeedBackItem> {
        private static final String TAG = "FeedBackTask";
        private String jsonData;
        private FeedBackItem feedBackItem;
        private List<String> mPhotosPath;
        /**
         * Weak references let the model and listener be collected while the task waits; a lost
         * model ends doInBackground early, a lost listener drops the result.
         */
        private WeakReference<FeedBackListener> mListener;
        private WeakReference<FeedBackModel> mModelRef;

        private FeedBackTask(FeedBackModel feedBackModel, FeedBackItem item, FeedBackListener feedBackListener) {
            mModelRef = new WeakReference<>(feedBackModel);
            feedBackItem = item;
            // The JSON is taken on the calling thread before setLogNumber runs, so feed.json never
            // holds the log number.
            jsonData = new Gson().toJson(feedBackItem);
            mPhotosPath = feedBackItem.getProblemPhotos();
            mListener = new WeakReference<>(feedBackListener);
        }

        @Override
        protected FeedBackItem doInBackground(Void... params) {
            FeedBackModel feedBackModel = mModelRef.get();
            if (feedBackModel == null) {
                Log.error2(TAG, "execute FeedBackTask failed!", "FeedBackModel is null");
                return null;
            }
            // Must run before the zip is built, because feed.json is added by path below. A write
            // failure deletes feed.json and ends the task with a null result.
            feedBackModel.makeJsonFile(jsonData);
            // makeJsonFile swallows its errors, so the file's existence is the only sign that it
            // worked.
            if (!new File(feedBackModel.mStorePath + "/garsadex/log/feedJson/", "feed.json").exists()) {
                Log.error2(TAG, "execute FeedBackTask failed!", "feed.json is missing!");
                return null;
            }
            File logFile = feedBackModel.createFeedZipFile();
            if (logFile == null || !logFile.exists() || TextUtils.isEmpty(logFile.getPath())) {
                Log.error2(TAG, "execute FeedBackTask failed!", "pull log create logZip failed!");
                return null;
            }
            String zipName = String.format("androidFeedBack_%s.zip", feedBackModel.mDate);
            FileOutputStream os = null;
            ZipOutputStream zos = null;
            // mDate is fixed per model, so a second submission from the same instance reuses this
            // name and FileOutputStream truncates the old file.
            File ff = new File(feedBackModel.mStorePath + "/garsadex/log/", zipName);
            try {
                if (!ff.exists()) {
                    ff.createNewFile();
                }
                os = new FileOutputStream(ff);
                zos = new ZipOutputStream(os);
                // A ZipException on one photo, such as a duplicate entry name, is logged and that
                // photo is skipped; any other IOException ends the whole task with null.
                for (String path : mPhotosPath) {
                    try {
                        FeedBackManager.addToZipFile(path, zos);
                    }catch (ZipException e) {
                        Log.error2(TAG, "add this File to Zip Failed!", "can not add same file to zip", e);
                    }
                }
                FeedBackManager.addToZipFile(feedBackModel.mStorePath + "/garsadex/log/feedJson/feed.json", zos);
                FeedBackManager.addToZipFile(logFile.getPath(), zos);

            } catch (IOException e) {
                Log.error2(TAG, "execute FeedBackTask failed!", "Add Zip Exception", e);
                return null;
            } finally {
                // Closing the ZipOutputStream writes the zip's central directory, so both streams
                // are closed before reportFile reads ff.
                IOUtils.closeQuietly(zos);
                IOUtils.closeQuietly(os);
            }
            boolean result = FeedBackManager.getInstance().reportFile(ff);
            // Both archives are deleted whether or not the upload worked. feed.json and the
            // resized photos remain, and the stored item still points at those photos.
            logFile.delete();
            ff.delete();
            if (!result) {
                return null;
            }
            // Read right after a successful reportFile on the same thread, so the stored history
            // and the listener get the same number.
            String logNumber = FeedBackManager.getInstance().getIssueNum();
            feedBackItem.setLogNumber(logNumber);
            return feedBackItem;
        }

        @Override
        protected void onPostExecute(FeedBackItem feedBackItem) {
            super.onPostExecute(feedBackItem);
            FeedBackListener listener = mListener.get();
            if (listener == null) {
                Log.error2(TAG, "FeedBackTask execute failed!", "FeedBackListener is null");
                return;
            }
            // Null covers every failure path in doInBackground.
            if (feedBackItem == null) {
                listener.feedBack(false, null);
                return;
            }
            FeedBackModel feedBackModel = mModelRef.get();
            // Runs on the main thread and updates the stored history before the listener is told.
            feedBackModel.refreshLocalFeedBackData(feedBackItem);
            listener.feedBack(true, feedBackItem.getLogNumber());
        }
    }

    /**
     * Starts a submission. The photos are copied first, and the upload task is queued only if
     * every copy succeeds; otherwise the listener hears of the failure from the Glide callback.
     */
    public void submitFeedBack(final List<String> problemTypes,
                               final String problemDate,
                               final String problemTxt,
                               List<ImageItem> imageItemList,
                               final String problemContactUser) {
        // An empty list gives an immediate success callback with no photos; a null list would
        // throw here.
        final List<String> photosPathsList = getPhotosPathsList(imageItemList);
        saveImageFile(photosPathsList, new ZipFeedBackImgCallBack() {
            @Override
            public void zipFinish(boolean isSuccess, List<String> savedPaths) {
                if (isSuccess) {
                    buildFeedBackItemExecuteTask(problemTypes, problemDate, problemTxt, savedPaths, problemContactUser);
                    return;
                }
                mFeedBackListener.feedBack(false, null);
            }
        });
    }

    /**
     * Fills the item with the saved copies' paths, not the user's originals, and queues the task.
     * It is reached from the last Glide callback, or at once when there are no photos.
     */
    final void buildFeedBackItemExecuteTask(List<String> problemTypes,
                                                      String problemDate,
                                                      String problemTxt,
                                                      List<String> photosPath,
                                                      String problemContactUser) {
        FeedBackItem fItem = new FeedBackItem();
        fItem.setProblemType(problemTypes);
        fItem.setProblemDate(problemDate);
        fItem.setProblemText(problemTxt);
        fItem.setProblemPhotos(photosPath);
        fItem.setProblemContactUser(problemContactUser);
        // executeOnExecutor with the shared executor, rather than AsyncTask's default, keeps this
        // class's tasks on its own single thread.
        new FeedBackTask(FeedBackModel.this, fItem, mFeedBackListener).executeOnExecutor(FEED_BACK_MODEL_TASK_EXECUTOR);
    }

    private List<String> getPhotosPathsList(List<ImageItem> imageItemList) {
        List<String> photosPaths = new ArrayList<>();
        for (ImageItem imageItem : imageItemList) {
            photosPaths.add(imageItem.mPath);
        }
        return photosPaths;
    }

    public interface ZipFeedBackImgCallBack {
        void zipFinish(boolean isSuccess, List<String> savedPaths);
    }

    /**
     * Loads each path with Glide, re-encodes it as JPEG into feedImages, and collects the output
     * paths. Success is reported once pathList grows to the size of paths: with three photos, the
     * callback fires after the third write. A load or write failure calls back with false and the
     * paths saved so far.
     */
    private void saveImageFile(final List<String> paths, final ZipFeedBackImgCallBack callBack) {
        final ArrayList<String> pathList = new ArrayList<>();
        File imageDir = new File(mStorePath, "/garsadex/log/feedImages/");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // With no photos the callback fires at once, and the loop below has nothing to run.
        if (paths.isEmpty()) {
            callBack.zipFinish(true, pathList);
        }
        for (String path : paths) {
            final File imageFile = new File(path);
            // Keeps only the text after the last '/', so "/sdcard/DCIM/a.png" becomes
            // feedImages/a.png holding JPEG data whatever the extension; photos with the same file
            // name share one output file.
            final File outputFile = new File(mStorePath + "/garsadex/log/feedImages/", path.substring(path.lastIndexOf("/")+1));
            Glide.with(MiniConnectApplication.getContext())
                    .asBitmap()
                    .load(imageFile)
                    .into(new SimpleTarget<Bitmap>(RESIZE_IMAGE_SIZE, RESIZE_IMAGE_SIZE) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                FileOutputStream fos = new FileOutputStream(outputFile);
                                try {
                                    resource.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                pathList.add(outputFile.toString());
                                // Callbacks arrive in the order loads finish, so savedPaths may be
                                // ordered differently from paths.
                                if (paths.size() == pathList.size()) {
                                    callBack.zipFinish(true, pathList);
                                }
                            } catch (Exception e) {
                                Log.error2(TAG, "resizeImageFileWithGlide failed!", "ImageFile:" + imageFile.toString() + "OutputFile:" + outputFile.toString(), e);
                                callBack.zipFinish(false, pathList);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Log.error2(TAG, "resizeImageFileWithGlide failed!", "ImageFile:" + imageFile.toString() + " load failed");
                            callBack.zipFinish(false, pathList);
                        }
                    });
        }

    }

    /**
     * Overwrites feed.json on each call. On any create, write, flush or close error it deletes the
     * file, so the caller's existence check fails.
     */
    private void makeJsonFile(String jsonData) {
        File mf = new File(mStorePath + "/garsadex/log/feedJson/", "feed.json");
        FileWriter mfw = null;
        try {
            if (!mf.getParentFile().exists()) {
                mf.getParentFile().mkdirs();
            }
            if (!mf.exists()) {
                mf.createNewFile();
            }
            mfw = new FileWriter(mf);
            mfw.write(jsonData);
        } catch (IOException e) {
            Log.error2(TAG, "MakeJsonFile Error!", "create Json file failed!", e);
            mf.delete();
        } finally {
            if (mfw != null) {
                try {
                    // FileWriter buffers its output, so a disk error may show up only here; the
                    // file is then deleted just as for a write error.
                    mfw.flush();
                    mfw.close();
                } catch (IOException e) {
                    Log.error2(TAG, "MakeJsonFile Error!", "FileWriter flush or close failed!", e);
                    mf.delete();
                }
            }
        }
    }

    /**
     * Asks FeedBackManager to export the logs under the model's date. A nonzero error code, an
     * empty path or a missing file each return null.
     */
    private File createFeedZipFile() {
        // A one-element array used as an out parameter; exportLog stores its error code in slot 0,
        // and zero means success.
        final int[] errCode = new int[1];
        String zipLogPath = FeedBackManager.getInstance().exportLog(mDate, errCode);
        if (errCode[0] != 0) {
            Log.error(TAG, "CreateFeedZipFile Failed!", "exportLog ZipFile Error!ErrorCode is " + errCode[0]);
            return null;
        }
        if (TextUtils.isEmpty(zipLogPath)) {
            Log.error(TAG, "CreateFeedZipFile Failed!", "exportLog ZipFile is empty!");
            return null;
        }
        File logZipFile = new File(zipLogPath);
        if (!logZipFile.exists()) {
            Log.error(TAG, "CreateFeedZipFile Failed!", "exportLog ZipFile is not exists!");
            return null;
        }
        return logZipFile;
    }

    /**
     * Reads the stored history JSON, adds the new item at the end and saves it back. Empty or
     * unparseable data starts a new history, and the unreadable old entries are then lost.
     */
    private void refreshLocalFeedBackData(FeedBackItem newFeedBack) {
        String localFeedBackDataString = FeedBackManager.getInstance().getFeedBackLocalData();
        FeedBackData localFeedBackData = null;
        List<FeedBackItem> localFeedBackItemList = null;
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(localFeedBackDataString)) {
            try {
                localFeedBackData = gson.fromJson(localFeedBackDataString, FeedBackData.class);
                // If the stored JSON has no list, this is null and a fresh list is made below.
                localFeedBackItemList = localFeedBackData.getFeedBackData();
            } catch (Exception e) {
                Log.error2(TAG, "refreshLocalFeedBackData failed!", "Gson fromJson Error!", e);
            }
        }
        if (localFeedBackData == null) {
            localFeedBackData = new FeedBackData();
        }
        if (localFeedBackItemList == null) {
            localFeedBackItemList = new ArrayList<>();
        }
        // Keep at most 10 entries; drop the oldest one and its photos.
        if (localFeedBackItemList.size() >= 10) {
            // New items are appended at the end, so index 0 is the oldest entry.
            deleteRemovedData(localFeedBackItemList.get(0));
            localFeedBackItemList.remove(0);
        }
        localFeedBackItemList.add(newFeedBack);
        localFeedBackData.setFeedBackData(localFeedBackItemList);
        String newFeedBackDataString = new Gson().toJson(localFeedBackData);
        FeedBackManager.getInstance().refreshFeedBackData(newFeedBackDataString);
    }

    /**
     * Deletes the saved photo copies of a dropped item; paths that no longer exist are logged and
     * skipped.
     */
    private void deleteRemovedData(FeedBackItem removeFeedBack) {
        for (String photoPath : removeFeedBack.getProblemPhotos()) {
            File imageFile = new File(photoPath);
            if (!imageFile.exists()) {
                Log.warn2(TAG, "deleteRemovedData Warn!", "The PhotoPath:" + photoPath + "is not exists!");
                continue;
            }
            imageFile.delete();
        }
    }
}
