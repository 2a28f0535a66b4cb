/*
 * Keeps the app's remote configuration and handles version checks, log uploads and a few data file
 * downloads for the core service. The config lives in the config field: ensureConfig fills it from
 * the cached JSON or from built-in defaults, and fetchConfig replaces both the field and the cache
 * after a successful server call. Every network call subscribes and observes on the io scheduler,
 * so results and listener callbacks arrive off the main thread. fetchConfig first starts the data
 * file downloads, then on success hands the config to the login module and, unless fetchUser is
 * set, refreshes the mark data. checkVersion2 compares the server's newest version with the
 * installed one, records which versions were offered in ConfigMng, and reports through the module
 * listeners.
 */
package com.cylerix.core.module.tools;

import android.text.TextUtils;

import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.CheckVersion;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.tools.listener.ToolsJNIListener;
import com.cylerix.core.task.ListenerCallable;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import app.download.FileDownloader;
import app.download.FileDownloader.DownloadTask;
import app.download.FileDownloader.SimpleDownloadListener;

import com.cylerix.core.utils.PhoneNumberUtil2;
import com.cylerix.core.utils.AppInfo;
import com.cylerix.core.utils.DeviceIdUtil;
import app.common.util.FileOps;
import com.cylerix.core.utils.Logger;

import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ToolsModule extends CoreServiceModule<ToolsJNIListener> {
    /**
     * Null until ensureConfig runs or a config fetch succeeds. fetchConfig assigns it from an io
     * thread, and callers that need a value should go through getConfig or ensureConfig.
     */
    public ConfigEntities config;

    /**
     * Never returns null, because ensureConfig installs defaults when neither the field nor the
     * cache yields a config.
     */
    public ConfigEntities getConfig() {
        ensureConfig();
        return config;
    }

    public final void ensureConfig() {
        if (config == null) {
            try {
                // A missing cache entry gives a null string, for which Gson returns null, so the
                // defaults below take over. Malformed JSON is printed and has the same effect.
                String configJson = ConfigMng.getInstance().getString("key_config_20200617", null);
                config = new Gson().fromJson(configJson, ConfigEntities.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Fall back to built-in defaults when no cached config could be read
        if (config == null) {
            config = new ConfigEntities();
            config.domain = "https://storage.googleapis.com/app-bucket";
            config.privacyPolicy = "https://www.app-site.example/policy.html";
            config.termsService = "https://www.app-site.example/service.html";
            config.officialWebsite = "https://www.app-site.example/";
            config.interceptMarkCount = 20;
            config.showMarkMinCount = 5;
            config.showSuspectTagMinCount = 1;
            // An empty switch map makes isFunctionEnabled report every feature as disabled until a
            // real config arrives.
            config.functionSwitch = new HashMap<>();
            config.syncsignphoneHeartbeat = 7200;
        }
    }

    /** The host the data files come from; a setting can point it elsewhere. */
    public static final String KEY_DATA_HOST = "key_data_host";

    /**
     * Called at the start of every config fetch. Each download below returns early when its file
     * already exists or is already downloading, so repeated calls start nothing new.
     */
    public final void downloadDataFiles() {
        // The host comes from the KEY_DATA_HOST setting when one is stored, otherwise from this
        // default. The path after it is fixed per file.
        String host = ConfigMng.getInstance().getString(KEY_DATA_HOST, "https://static.data-host.example");
        downloadOfficePhoneData("phone.dat", host + "/kt/statics/a0911c04cd734128bc56c926d45b0002.dat");
        downloadOfficePhoneData("marked.db", host + "/kt/statics/6ad00f5f9c894a4b94872695ad5d0579.db");
        downloadOfficePhoneData("mvnp.db", host + "/kt/statics/aa9c5a547cc14d3f978ecb58ff3f6deb.db");
    }

    /**
     * A fetch with no callback. As a result, onLoginSuccess gets true as its second argument, and
     * fetchUser false means the marks are refreshed too.
     */
    public void requestConfig() {
        fetchConfig(null, false);
    }

    public void fetchConfig(ApiCallback<ConfigEntities> apiCallback, final boolean fetchUser) {

        // The data file downloads start before the config request and run whatever its outcome.
        downloadDataFiles();
        // The config request carries only the request head; the body map stays empty.
        HashMap<String, Object> map = new HashMap<>();
        ApiClient.getDataService()
                .loadConfig(getRequestHead(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new TransferNotRetResponseCallback<ConfigEntities>() {
                    @Override
                    public BaseData<ConfigEntities> transfer(int responseCode, String msg, int httpCode, BaseData<ConfigEntities> result) {

                        // Only a zero response code counts as success. Any other code leaves the
                        // field and the cache untouched and tells the account module the config
                        // failed.
                        if(responseCode == 0) {
                            Logger.debug("DeviceId:" + DeviceIdUtil.getDeviceId(getAppContext()));
                            // Storing the JSON lets ensureConfig rebuild the same config on a
                            // later start before any network call returns. applyChanges below
                            // persists both entries together.
                            ConfigMng.getInstance().putString("key_config_20200617", new Gson().toJson(result.getDatasets()));
                            ConfigMng.getInstance().putString("key_device_id", DeviceIdUtil.getDeviceId(getAppContext()));
                            ConfigMng.getInstance().applyChanges();
                            config = result.getDatasets();
                            // The second argument is true only for fetches started without a
                            // callback, such as requestConfig.
                            CoreService.getInstance().getLoginModule().onLoginSuccess(result.getDatasets(), apiCallback == null);
                            // When fetchUser is false, the mark types are fetched and the marks
                            // refreshed and synced. A caller passing true skips both.
                            if(!fetchUser) {
                                CoreService.getInstance().getCallModule().getMarkRepository().fetchMarkTypes(null);
                                CoreService.getInstance().getCallModule().getMarkRepository().refreshMarksAndSync(false, null, true);
                            }
                        } else {
                            CoreService.getInstance().getAccountModule().onConfigFailed();
                        }
                        return result;
                    }

                    @Override
                    public void onResponse(int responseCode, String msg, int httpCode, BaseData<ConfigEntities> result) {
                        // The base callback's onResponse runs before the caller's callback and the
                        // analytics events.
                        super.onResponse(responseCode, msg, httpCode, result);

                        // The callback runs on every outcome; a failed request (no result) reaches it
                        // with its error code and no config.
                        if(apiCallback != null) {
                            apiCallback.onResult(responseCode, result != null ? result.getDatasets() : null);
                        }

                        // A failure logs init_fail and, when the account module has no user id yet
                        // (0), also init_fail_newuser.
                        if(responseCode != 0) {
                            if(CoreService.getInstance().getAccountModule().getUserId() == 0)
                                FirebaseAnalyticsHelper.onEvent(getAppContext(), "init_fail_newuser");
                            FirebaseAnalyticsHelper.onEvent(getAppContext(), "init_fail");
                        }
                    }
                });
    }

    /**
     * Fetches the config, then answers the fetch code and whether switchKey is enabled.
     */
    public void isFunctionEnabled(final String switchKey, final ApiCallback<Boolean> callback) {
        // Passing a callback means onLoginSuccess receives false. Passing fetchUser false still
        // triggers the mark refresh.
        fetchConfig(new ApiCallback<ConfigEntities>(null) {
            @Override
            public void onResult(int code, ConfigEntities configEntities) {
                // The answer is read from whatever config the module holds when the response
                // arrives: the new one after a success, otherwise the cached or default config.
                // The code carries the fetch result either way.
                callback.onResult(code, Boolean.valueOf(isFunctionEnabled(switchKey)));
            }
        }, false);
    }

    /**
     * An unknown key, a config without switches, or any value other than 1, counts as disabled.
     */
    public boolean isFunctionEnabled(String switchKey) {
        ensureConfig();
        // For example, a switch map {"x": 1} gives true for x, while {"x": 2} or a map without x
        // gives false.
        Integer state = config.functionSwitch == null ? null : config.functionSwitch.get(switchKey);
        if(state == null)
            return false;
        else
            return state == 1;
    }

    /**
     * versionCode is only sent to the server; the newness test below compares against the
     * installed version code from AppInfo. isProfile selects between the profile flow, which
     * reports any newer version, and the main flow, which tracks which versions were already
     * shown.
     */
    public void checkVersion2(final int versionCode, final boolean isProfile) {
        final AccountInfo info = CoreService.getInstance().getAccountModule().getAccountInfo();
        // Without account info, or without its help info, no request is made and no listener is
        // called.
        if(info == null)
            return;

        if(info.getAccountHelpInfo() == null)
            return;

        HashMap<String, Object> map = new HashMap<>();
        // type 1 and the version as a string form the whole request body.
        map.put("type", 1);
        map.put("version", String.valueOf(versionCode));
        ApiClient.getDataService()
                .checkVersion(getRequestHead(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new TransferNotRetResponseCallback<CheckVersion>() {
                    @Override
                    public BaseData<CheckVersion> transfer(int responseCode, String msg, int httpCode, BaseData<CheckVersion> result) {
                        if (responseCode == 0) {
                            final CheckVersion version = result.getDatasets();
                            // An update is offered only when the server flags one and its
                            // versionId parses to more than the installed code, e.g. versionId
                            // "105" against installed 104. With update set but no info, the
                            // condition passes, yet the inner check below skips everything.
                            if (version.update != 0 && (version.info == null || PhoneNumberUtil2.parseInt(version.info.versionId) > AppInfo.getVersionCode(getAppContext()))) {
                                if (version.info != null) {
                                    if (isProfile) {
                                        // The profile flow stores the offered version and reports
                                        // it with startUpdate true, forced only when forceUpdate
                                        // is 1. It does this without consulting
                                        // key_update_version.
                                        ConfigMng.getInstance().putString("key_update_version_profile", version.info.versionId);
                                        ConfigMng.getInstance().applyChanges();
                                        notifyToolsResult(version, getVersionContents(version), version.info.forceUpdate == 1, true, getConfig().officialWebsite);
                                    } else {
                                        // key_update_version is written only in the forceUpdate 1
                                        // branch, so hasShown is true only for a version already
                                        // offered as a forced update.
                                        String versionStr = ConfigMng.getInstance().getString("key_update_version", null);
                                        boolean hasShown = version.info.versionId.equals(versionStr);
                                        // For a version not yet marked shown, all three offer keys
                                        // are set and listeners get onToolsFinish, before any
                                        // result is reported.
                                        if (!hasShown) {
                                            ConfigMng.getInstance().putString("key_update_version_main_tab", version.info.versionId);
                                            ConfigMng.getInstance().putString("key_update_version_main_profile", version.info.versionId);
                                            ConfigMng.getInstance().putString("key_update_version_profile", version.info.versionId);
                                            ConfigMng.getInstance().applyChanges();
                                            callbackListener(new ListenerCallable<ToolsJNIListener>() {
                                                @Override
                                                public void handleListener(ToolsJNIListener listener) {
                                                    listener.onToolsFinish();
                                                }
                                            });
                                        }
                                        // forceUpdate 3 reports an optional update only while the
                                        // version is not marked shown. forceUpdate 1 marks it
                                        // shown and reports a forced update on every check. Other
                                        // values report nothing beyond the keys set above.
                                        if (version.info.forceUpdate == 3) {
                                            String content = getVersionContents(version);
                                            if(hasShown) {
                                                return null;
                                            } else {
                                                notifyToolsResult(version, content, false, false, getConfig().officialWebsite);
                                            }
                                        } else if (version.info.forceUpdate == 1) {
                                            String content = getVersionContents(version);
                                            ConfigMng.getInstance().putString("key_update_version", version.info.versionId);
                                            ConfigMng.getInstance().applyChanges();
                                            notifyToolsResult(version, content, true, false, getConfig().officialWebsite);
                                        }
                                    }
                                }
                            } else {
                                // No newer version, or no update flagged: the three offer keys are
                                // cleared and listeners get onToolsStart.
                                ConfigMng.getInstance().remove("key_update_version_main_tab");
                                ConfigMng.getInstance().remove("key_update_version_main_profile");
                                ConfigMng.getInstance().remove("key_update_version_profile");
                                ConfigMng.getInstance().applyChanges();
                                callbackListener(new ListenerCallable<ToolsJNIListener>() {
                                    @Override
                                    public void handleListener(ToolsJNIListener listener) throws Exception {
                                        listener.onToolsStart();
                                    }
                                });
                            }
                        }
                        // Every path ends by returning null; results reach listeners only through
                        // the callbacks above.
                        return null;
                    }

                    // Reads version.info, so it is only called from branches where info is
                    // non-null. The website comes from getConfig, which always has a config.
                    public final void notifyToolsResult(final CheckVersion version, final String content, final boolean forced, final boolean startUpdate, final String website) {
                        callbackListener(new ListenerCallable<ToolsJNIListener>() {
                            @Override
                            public void handleListener(ToolsJNIListener listener) throws Exception {
                                listener.onToolsResult(content, forced, version.info.versionId, version.info.url, website, startUpdate);
                            }
                        });
                    }
                });
    }

    /**
     * Requires version.info to be non-null; each caller checks it first.
     */
    public final String getVersionContents(CheckVersion version) {
        return version.info.contents;
    }


    public void uploadLogFile(String filePath, ApiCallback<JsonObject> listener) {
        File file = new File(filePath);
        // A missing file returns without a request and without calling listener.
        if (!file.exists()) {
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        // Every upload carries the installed version code, os "1" and the device id as separate
        // text parts.
        requestBodyMap.put("app_version", convertToRequestBody(String.valueOf(AppInfo.getVersionCode(getAppContext()))));
        requestBodyMap.put("os", convertToRequestBody("1"));
        requestBodyMap.put("device_id", convertToRequestBody(DeviceIdUtil.getDeviceId(getAppContext())));
        AccountInfo info = CoreService.getInstance().getAccountModule().getAccountInfo();
        // The session token is added only when account info, its help info and a non-empty session
        // key are all present; otherwise the upload goes without it.
        if(info != null && info.getAccountHelpInfo() != null && !TextUtils.isEmpty(info.getAccountHelpInfo().getSessionKey())) {
            requestBodyMap.put("token", convertToRequestBody(info.getAccountHelpInfo().getSessionKey()));
        }

        // The log file travels as the "file" part under its own name, alongside the text parts.
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "file", file.getName(), requestBody);
        ApiClient.getDataService()
                .logUpload(requestBodyMap, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback(listener));
    }

    /**
     * Downloads only on devices whose language is zh, and only when the target file is missing and
     * no download for the same URL is running. The file is fetched to a "_temp" sibling and copied
     * into place once complete.
     */
    public void downloadOfficePhoneData(final String dataName, String url) {
        if (!"zh".equals(DeviceIdUtil.getLanguage())) {
            return;
        }
        final String localFile = FileUtil.getStorageRoot() + File.separator + dataName;
        if (FileOps.exists(localFile)) {
            return;
        }
        if(FileDownloader.isRunning(url))
            return;
        DownloadTask task = new DownloadTask<>();
        task.url = url;
        task.resume = false;
        String tempFilePath = FileUtil.getStorageRoot() + File.separator + dataName + "_temp";
        task.file = new File(tempFilePath);
        // The URL serves as the task key, the same value the isRunning check above is given.
        task.key = url;
        FileDownloader.startDownload(task, new SimpleDownloadListener() {
            @Override
            public void onProgress(DownloadTask task, long downloaded, long total, long speed) {

            }

            @Override
            public void onFinish(DownloadTask task, boolean successful, Throwable exception, boolean pause) {
                if (successful) {
                    // A file that FileOps.isValidFile rejects stays at the temp path and nothing
                    // is copied.
                    if (!FileOps.isValidFile(task.file)) {
                        return;
                    }
                    // Move the finished temp file into place, then drop the temp copy
                    if (FileOps.copy(task.file.getPath(), localFile)) {
                        // If the copy fails, the temp file is kept. Because the final file is
                        // still absent, a later call downloads again.
                        FileOps.delete(task.file);
                    }
                    Logger.info("checkDownloadOfficePhoneData  success ");
                } else {
                    // Failures are only logged. The next downloadDataFiles call tries again
                    // because the final file still does not exist.
                    Logger.error("checkDownloadOfficePhoneData", exception != null ? exception.getMessage() : "download fail");
                }
            }
        });

    }

}
