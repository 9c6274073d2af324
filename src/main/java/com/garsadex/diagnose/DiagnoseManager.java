package com.garsadex.diagnose;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;

/**
 * This is a single process-wide instance. startNative is handed this instance along with the
 * config.
 */
public class DiagnoseManager
{
    private static final String TAG = "DiagnoseManager";
    private Context mContext;
    /**
     * This lock guards mCallback and the native start and cancel calls.
     */
    private final Object mObject = new Object();
    private DiagnoseResultCallback mCallback = null;
    private String mAddress;

    public void setContext(Context context)
    {
        // Only the application context is kept, so a passed-in Activity is not retained.
        mContext = context.getApplicationContext();
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Callback when diagnose task result
     */
    public interface DiagnoseResultCallback
    {
        /**
         * Callback when start to do a diagnose task
         * 
         * @param taskInfo diagnose task detail
         */
        public void onDiagnoseStart(String taskInfo);

        /**
         * Callback when get a item result
         * 
         * @param infoType info type
         * @param itemResult item result
         */
        public void onDiagnoseModuleResult(String infoType, String itemResult);

        /**
         * Callback when diagnose finished
         * 
         * @param taskInfo diagnose task result
         */
        public void onDiagnoseFinished(String taskInfo);
    }

    private static class SingletonHolder
    {
        private static final DiagnoseManager INSTANCE = new DiagnoseManager();
    }

    private DiagnoseManager()
    {

    }

    /**
     * Get singleton instance of DiagnoseManager
     * 
     * @return singleton instance of DiagnoseManager
     */
    public static DiagnoseManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Start a diagnose task
     * 
     * @param diagnoseInfo diagnose config
     * @param callback result callback
     * @return whether the task was started
     */
    public boolean startDiagnose(String diagnoseInfo, DiagnoseResultCallback callback)
    {
        synchronized (mObject)
        {
            // The callback is set before startNative, so a dispatch made while it runs already
            // sees it. It stays set when start fails.
            mCallback = callback;
            if (!startNative(this, diagnoseInfo))
            {
                Log.error2(TAG, "startDiagnose failed, config: " + diagnoseInfo, "1.config may be invalid 2.it's a bug");
                return false;
            }
            Log.info(TAG, "startDiagnose success, config: " + diagnoseInfo);
            return true;
        }
    }

    /**
     * Stop a started diagnose task
     */
    public void cancel()
    {
        synchronized (mObject)
        {
            // mCallback is cleared under the lock, so no dispatch reaches the old callback after
            // cancel() returns.
            mCallback = null;
            cancelNative();
        }
    }

    /**
     * Callbacks run while holding the lock. A callback that blocks also blocks start, cancel and
     * other dispatches.
     */
    private void dispatchDiagnoseStartCallback(String taskInfo)
    {
        synchronized (mObject)
        {
            if (mCallback != null)
            {
                mCallback.onDiagnoseStart(taskInfo);
            }
        }
    }

    private void dispatchDiagnoseModuleResultCallback(String itemName, String result)
    {
        synchronized (mObject)
        {
            if (mCallback != null)
            {
                mCallback.onDiagnoseModuleResult(itemName, result);
            }
        }
    }

    private void dispatchDiagnoseFinishedCallback(String taskInfo)
    {
        synchronized (mObject)
        {
            if (mCallback != null)
            {
                mCallback.onDiagnoseFinished(taskInfo);
            }
        }
    }

    /**
     * The instance is passed explicitly because the method is static.
     */
    private static native boolean startNative(Object dnmgr, String diagnoseInfo);

    private static native void cancelNative();

    /**
     * A JSON string which indicates the environment.
     * 
     * @return environment info
     */
    public static String getNetworkInfo()
    {
        return NetworkInfoGeter.getNetworkInfo();
    }
}
