/*
 * Coordinates route selection for VPN access through one shared instance. init starts network
 * monitoring, line-selection tasks are handed to LineSelectManager, and saveSelectInfo writes a
 * chosen route's hosts and URLs into SettingManager. Candidate hosts come from NetworkMonitor:
 * getCandidates joins them into one string, while postDNSTask resolves them through a DNSTask and
 * caches the resolved list in mHostAddress before notifying the caller.
 */
package com.garsadex.ssl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.line.DNSTask;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectManager;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.setting.SettingManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 选路总入口，主要实现选路逻辑。选路有两种入口调用，下述选路任务用于选路逻辑
 */
public class LineSelectionModel {

    private final static String TAG = "LineSelectionModel";
    private Context mContext;

    /**
     * Returns the instance held by SingletonHolder, which the JVM creates on the first call and
     * initialises only once, even under concurrent calls.
     */
    public static final LineSelectionModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LineSelectionModel() {

    }

    public interface DNSResult {
        /**
         * @param success DNS是否成功
         */
        void afterDNSTask(boolean success);
    }

    /**
     * 初始化环境，例如注册网络变化监听
     * @param context 上下文信息
     */
    public void init(Context context) {
        mContext = context;
        NetworkMonitor.getInstance().startMonitor(context.getApplicationContext());
        NetworkChangeManager.getInstance().init();
    }

    /**
     * 进行选路信息填充，没有错误信息，选路省略
     * @param type 任务类型
     * @param callback 任务回调
     */
    public void postLineSelectTask(LineSelectionTask.TaskType type, SelectLineCallback callback) {
        if (TextUtils.isEmpty("")) {
            Log.error(TAG, "input url is null, no need line selection");
            return;
        }
        postLineSelectTask("", type, callback, null);
    }

    /**
     * Logs type.name() before delegating, so a null type throws NullPointerException and no task
     * is posted; the handler may be null.
     */
    public void postLineSelectTask(String url, LineSelectionTask.TaskType type, SelectLineCallback callback, Handler handler) {
        Log.info(TAG, "start line select task, type:" + type.name() + "  input url:" + url);
        LineSelectManager.getInstance().doLineSelectTask(url, type, callback, handler);
    }

    /**
     * 取消当前已有的选路任务
     * @param type 任务类型
     */
    public void doCancelLineTask(LineSelectionTask.TaskType type) {
        // A null type likewise fails in the log line before any cancel reaches LineSelectManager.
        Log.info(TAG, "cancel line select task, type:" + type.name());
        LineSelectManager.getInstance().doCancelLineTask(type);
    }

    /**
     * @param inputUrl 待访问资源的url
     * @param result 选路结果
     * @return 选路是否正常结束
     */
    public boolean saveSelectInfo(String inputUrl, LineResult result) {
        // Any empty URL or null result returns false before anything is stored.
        if(TextUtils.isEmpty(inputUrl) || result == null || TextUtils.isEmpty(result.selectUrl) || TextUtils.isEmpty(result.vpnAddress)){
            Log.error(TAG, "Select line is empty");
            return false;
        }
        SettingManager sm = SettingManager.getInstance();
        try {
            String massage = result.vpnAddress;
            if (!massage.startsWith("https://") && !massage.startsWith("http://")){
                massage = String.format(Locale.getDefault(), "https://%s", massage);
            }
            URL url = new URL(massage);
            sm.setGlobalValue("key.string.L3VPN_HOST", url.getHost());
        } catch (MalformedURLException e) {
            Log.error(TAG, "Malformed URL Error, ", e);
            return false;
        }

        try {
            String massage = inputUrl;
            if (!massage.startsWith("https://") && !massage.startsWith("http://")){
                massage = String.format(Locale.getDefault(), "https://%s", massage);
            }
            // If this second parse fails, false is returned after key.string.L3VPN_HOST has
            // already been written.
            URL url = new URL(massage);
            sm.setGlobalValue("twfid.host", url.getHost());
        } catch (MalformedURLException e) {
            Log.error(TAG, "Malformed URL Error, ", e);
            return false;
        }

        // Reached only when both hosts parsed; global_url and global_host keep the original text
        // without any added scheme.
        sm.setGlobalValue("global_url", inputUrl);
        sm.setGlobalValue("global_host_domain", result.selectUrl);
        sm.setGlobalValue("global_host", result.vpnAddress);
        sm.set("twfid.realLine", result.vpnAddress);
        Log.info(TAG, "inputUrl:" + inputUrl + "\nselectUrl:" + result.selectUrl + "\nvpnAddress:" + result.vpnAddress);

        return true;
    }

    private static class SingletonHolder {
        private final static LineSelectionModel INSTANCE = new LineSelectionModel();
    }
    /**
     * @return 返回候选列表
     */
    public String getCandidates() {
        // Joins the hosts with ';' and no trailing separator, in the set's iteration order: {a, b}
        // gives 'a;b', one host gives 'a' and an empty set gives ''. A null set throws here,
        // unlike in postDNSTask.
        Set<String> candidateHost = NetworkMonitor.getInstance().getCandidateHost();
        StringBuilder result = new StringBuilder();
        Iterator<String> it = candidateHost.iterator();
        String value = null;
        while (it.hasNext()){
            value = it.next();
            if (it.hasNext()) {
                result.append(value);
                result.append(";");
            } else {
                result.append(value);
            }
        }
        return result.toString();
    }

    /**
     * @return 返回DNS处理后的候选列表
     */
    List<String> mHostAddress;
    /**
     * Returns null until the first DNS task has completed, then the list delivered by the latest
     * finished task.
     */
    private List<String> getHostCandidates() {
        return mHostAddress;
    }

    /**
     * 对候选列表进行dns处理
     */
    public void postDNSTask(final DNSResult result) {
        // A null candidate set reports failure at once without starting a DNS task.
        Set<String> candidateHost = NetworkMonitor.getInstance().getCandidateHost();
        if(candidateHost == null){
            result.afterDNSTask(false);
            return;
        }
        DNSTask dnsTask = new DNSTask(candidateHost, new DNSTask.DNSCallback() {
            @Override
            public void doAfterDNSTask(boolean success, List<String> strings) {
                // Stored before notifying, so the list is in place when afterDNSTask runs.
                mHostAddress = strings;
                result.afterDNSTask(success);
            }
        });

        dnsTask.execute();
    }

}
