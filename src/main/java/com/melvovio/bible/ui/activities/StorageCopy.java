/*
 * Moves the app's whole data folder between internal storage and the SD card behind a progress
 * dialog. onCreate counts the files under the current root to size the progress bar and then
 * starts a background task. That task cancels syncs and waits for them to finish. It then copies
 * the tree to the target root, checking each file with CRC32 and retrying the copy. Only after the
 * whole copy succeeds does it delete the source and switch the storage state and root path. On
 * success it reinitialises the application and reopens the main activity. On failure it shows
 * CopyFailed from the activity that launched this screen.
 */
package com.melvovio.bible.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

import unnamed.SyncManager;

public class StorageCopy extends Activity{

    /**
     * Set by show() to the launching activity; onPostExecute uses it to start CopyFailed.
     */
    private static Activity currentActivity;

    protected static final String TAG = StorageCopy.class.getSimpleName();
    /**
     * Intent extra key, set to true when returning to the main activity after a move.
     */
    public static final String INTERNALEXTERNALCOPYCOMPLETE = "copy-complete";
    /**
     * Counts onProgressUpdate calls; it is the progress bar's position against the total from
     * countFiles().
     */
    private int copied = 0;
    private ProgressBar mProgressBar ;

    public int countFiles(){
        String RootPath = FileSystemUtil.getInstance().getCurrentRootPath();
        return countFiles(RootPath);

    }

    /**
     * Counts regular files under RootPath recursively. Directories themselves are not counted,
     * which matches one publishProgress call per copied file.
     */
    public int countFiles(String RootPath){
        File f = new File(RootPath);

        return numberOfFiles(f);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    private void moveFiles()
    {
        // be very very careful about moving files
        AsyncTask < Void, Integer, Void > LoadTitles = new AsyncTask < Void, Integer, Void > ()
        {
            int mState;
            // Starts as true. It becomes false when the copy fails or when the state says no move
            // is in progress, and it chooses the branch in onPostExecute.
            boolean mSuccess = true;



            @Override
            public void onPreExecute()
            {

            }

            public boolean copyDirectory(String SourcePath, String DestinationPath) {
                File sourceLocation = new File(SourcePath);
                File targetLocation = new File(DestinationPath);
                return copyDirectory(sourceLocation, targetLocation);
            }

            public boolean deleteDirectory(String path) {
                File fileOrDirectory = new File(path);
                return deleteDirectory(fileOrDirectory);
            }

            public boolean copyDirectory(File sourceLocation, File targetLocation) {

                boolean bSuccess = true;
                // Creates any missing target directories before their children are copied into
                // them.
                if (sourceLocation.isDirectory()) {
                    if (!targetLocation.exists()) {
                        targetLocation.mkdirs();
                    }

                    for (String child : sourceLocation.list()) {
                        // The &= keeps copying the remaining children after a failure but makes
                        // the overall result false.
                        bSuccess &= copyDirectory(new File(sourceLocation, child), new File(targetLocation, child));
                    }
                } else {
                    bSuccess = copyFile(sourceLocation, targetLocation);
                    // One progress tick per file, whether or not that file copied successfully.
                    publishProgress();
                }
                return bSuccess;
            }

            public boolean deleteDirectory(File fileOrDirectory) {
                return deleteDirectory(fileOrDirectory, 0);
            }

            // Deletes children depth-first, because a directory can only be deleted once it is
            // empty. The result reflects only the final delete of fileOrDirectory itself.
            public boolean deleteDirectory(File fileOrDirectory, int lvl) {
                if (fileOrDirectory.exists()) {
                    if (fileOrDirectory.isDirectory()) {
                        File[] childFiles = fileOrDirectory.listFiles();
                        if (childFiles != null) {
                            for (File child : childFiles) {
                                if (child.isDirectory()) {
                                    deleteDirectory(child, lvl + 1);
                                } else {
                                    child.delete();
                                }
                            }
                        }
                    }
                }
                return fileOrDirectory.delete();
            }

            @Override
            public Void doInBackground(final Void... params)
            {
                // Cancels syncs and then busy-waits until none is running, so no sync writes into
                // the tree while it is being copied or deleted.
                SyncManager.getInstance().cancelAllSyncs();
                // wait until no sync is running any more
                while(SyncManager.getInstance().SyncInProgress());
                mState = storageStates.Instance().getCurrentState();
                if(storageStates.Instance().movingtoSdCard()) {
                    // Clears the destination first, so leftovers from an earlier attempt don't mix
                    // with the new copy.
                    deleteDirectory(FileSystemUtil.getInstance().getExternalRootPath());
                    mSuccess = copyDirectory(FileSystemUtil.getInstance().getCurrentRootPath(), FileSystemUtil.getInstance().getExternalRootPath());
                    if(mSuccess) {
                        // The source is removed only after every file copied and verified. The
                        // state is then advanced and the root path is switched to the new
                        // location.
                        deleteDirectory(FileSystemUtil.getInstance().getCurrentRootPath());
                        storageStates.Instance().settNextState(storageStates.STATE_EXTERNAL);
                        storageStates.Instance().moveToNextState();
                        FileSystemUtil.getInstance().setCurrentRootPath(FileSystemUtil.getInstance().getExternalRootPath());

                    }
                    else {
                        // On a failed copy the source is left in place and the storage state is
                        // repaired.
                        storageStates.Instance().fixupStateAfterFailure();
                    }
                }
                else if(storageStates.Instance().movingtoInternal()){
                    deleteDirectory(FileSystemUtil.getInstance().getInternalRootPath());
                    mSuccess = copyDirectory(FileSystemUtil.getInstance().getCurrentRootPath(), FileSystemUtil.getInstance().getInternalRootPath());
                    if(mSuccess) {
                        deleteDirectory(FileSystemUtil.getInstance().getCurrentRootPath());
                        storageStates.Instance().settNextState(storageStates.STATE_INTERNAL);
                        storageStates.Instance().moveToNextState();
                        FileSystemUtil.getInstance().setCurrentRootPath(FileSystemUtil.getInstance().getInternalRootPath());
                    }
                    else {
                        storageStates.Instance().fixupStateAfterFailure();
                    }
                }
                else {
                    // No move is pending, so this counts as a failure and CopyFailed is shown.
                    mSuccess = false;
                }
                return null;
            }

            @Override
            public void onProgressUpdate(Integer... params) {
                // Runs on the UI thread, so the progress bar can be updated here.
                copied ++;
                mProgressBar.setProgress(copied);
            }

            @Override
            public void onPostExecute(Void param)
            {
                if(mSuccess) {
                    StorageCopy.this.finish();
                    // Reinitialises the application against the new root path before the main
                    // activity is reopened.
                    QuabeVioApplication.getInstance().setup();
                    Intent i = new Intent(StorageCopy.this, QuabeVioMainActivity.class);
                    i.putExtra(StorageCopy.INTERNALEXTERNALCOPYCOMPLETE,true);
                    StorageCopy.this.startActivity(i);
                }
                else {
                    StorageCopy.this.finish();
                    // mState is the state read before the move, so CopyFailed shows the message
                    // for the direction that was attempted.
                    CopyFailed.show(getCurrentActivity(), mState);
                }
            }

            // Streams the file in 4 KB chunks. Any throwable closes both streams and reports
            // failure.
            private boolean _copyFile(File SourceFile, File DestinationFile) {

                OutputStream destination = null;
                InputStream source = null;
                try {
                    source = new FileInputStream(SourceFile);
                    destination = new FileOutputStream(DestinationFile);

                    // Transfer bytes from in to out
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = source.read(buffer)) > 0) {
                        destination.write(buffer, 0, len);
                    }
                    source.close();
                    destination.close();


                } catch (Throwable e) {
                    try {
                        source.close();
                    } catch (Throwable ignore) {
                    }
                    try {
                        destination.close();
                    } catch (Throwable ignore) {
                    }

                    return false;
                }
                return true;
            }

            // Returns the CRC32 of the file's contents, or -1 if it can't be read. CRC32 values
            // range from 0 to 4294967295, so -1 never matches a real checksum.
            private long computeCRCFile(File SourceFile) {

                CRC32 crc = null;
                InputStream source = null;
                try {
                    crc = new CRC32();
                    source = new FileInputStream(SourceFile);

                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    while ((len = source.read(buffer)) > 0) {
                        crc.update(buffer, 0, len);
                    }
                    source.close();
                } catch (Throwable e) {
                    try {
                        source.close();
                    } catch (Throwable ignore) {
                    }
                    return -1;

                }

                return crc.getValue();
            }

            // Succeeds only when both checksums were computed and are equal.
            private boolean verifyFile(File sourceFile, File destFile) {

                long crc1 = computeCRCFile(sourceFile);
                long crc2 = computeCRCFile(destFile);

                // if we cant generate a crc then fails
                if (crc1 == -1 || crc2 == -1) {
                    return false;
                }

                // make sure the crcs are the same
                else if(crc1 == crc2) {
                    return true;
                }

                return false;
            }


            public boolean copyFile(File sourceFile, File destFile) {
                boolean bSuccess = false;
                // Up to three copy attempts. After each failed attempt any partial destination
                // file is deleted. For example, a failure followed by a success stops after the
                // second attempt.
                for (int i = 0; i < 3; ++i) {
                    bSuccess = _copyFile(sourceFile, destFile);
                    if(bSuccess)  break;
                    // cleanup failed copy file
                    if (destFile.exists()) {
                        destFile.delete();
                    }

                }
                // Even a successful copy must pass the CRC check. After three failed attempts the
                // result stays false whatever the check returns.
                return bSuccess &= verifyFile(sourceFile, destFile);
            }
        };
        // Runs on the thread pool executor rather than the default serial executor.
        LoadTitles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

	public static void show(Activity activity){
		activity.startActivity(new Intent(activity, StorageCopy.class));
        // The caller is recorded so that a failed move can show CopyFailed from it.
        currentActivity = activity;
	}

    public int numberOfFiles(File f)
    {
        int count = 0;
        for (File child : f.listFiles())
        {
            if (child.isDirectory())
            {
                count += numberOfFiles(child);
            }
            else if(child.isFile()) {
                ++count;
            }

        }
        return count;
    }

    @Override
	public void onCreate(Bundle savedInstanceState){
		// Touching outside the dialog-style window does not close it while the move runs.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.storagecopy_dialog);
        mProgressBar = findViewById(R.id.progress_bar);

        int countfiles = countFiles();
        // The bar's maximum equals the file count, so each per-file tick moves it one step.
        mProgressBar.setMax(countfiles);
		moveFiles();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Swallows all key presses, including Back, so the move can't be dismissed while it runs.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
}
