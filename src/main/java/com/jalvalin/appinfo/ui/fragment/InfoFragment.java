/*
 * Builds the detail page for one installed package. When created with the "base" argument, it
 * loads the package's icons and base info and turns that info into an ordered list of title/value
 * rows for the info view. Slow values (installed file MD5, and for updated system apps the
 * original file's path, MD5, versions and size) start as placeholder text. Two background threads
 * compute them and post results to the main handler, which writes into the shared row list by key
 * and refreshes only that row. Tapping the storage row asks for usage-stats access, and the result
 * callback fills in the size; the button toggles between the main icon and all icons.
 */
package com.jalvalin.appinfo.ui.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.info.AppInfo;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.CertInfo;
import com.jalvalin.appinfo.info.GeneralInfo;
import com.jalvalin.appinfo.info.InfoManager;
import com.jalvalin.appinfo.info.OriginalApp;
import com.jalvalin.appinfo.info.PermissionUtils;
import com.jalvalin.appinfo.parse.ClassParser;
import com.jalvalin.appinfo.ui.activity.AppDetailActivity;
import com.jalvalin.appinfo.ui.adapter.InfoAdapter;
import com.jalvalin.appinfo.utils.ArrayUtils;
import com.jalvalin.appinfo.utils.DialogUtils;
import com.jalvalin.appinfo.utils.HashUtils;
import com.jalvalin.appinfo.utils.StringUtils;
import com.jalvalin.appinfo.utils.TimeUtils;
import com.jalvalin.appinfo.utils.TxtUtils;
import com.jalvalin.appinfo.widget.AppLogoView;
import com.jalvalin.appinfo.widget.GeneralInfoView;

import java.io.File;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter's detail and value callbacks and the icon button's clicks all route back to this
 * fragment.
 */
public class InfoFragment extends DetailFragment implements InfoAdapter.OnViewDetailClickListener,InfoAdapter.OnValueClickListener,View.OnClickListener{

    /**
     * Taken from mInfoView in initData, and only when a "name" argument is present.
     */
    private InfoAdapter mInfoAdapter;
    private GeneralInfoView mInfoView;
    // 应用图标
    private AppLogoView mAppLogoView;
    private Button mOtherIconButton;
    /**
     * Read from the "name" argument; only the value "base" builds rows, loads icons and starts
     * background loading.
     */
    private String mInfoName;
    /**
     * Read by both background threads and by onActivityResult, so it must be set before refresh()
     * runs.
     */
    private AppInfo mAppInfo;
    /**
     * Rows are updated in place by index and then the adapter is notified for that index; indexes
     * come from findInfo scanning this list.
     */
    private List<GeneralInfo> mInfoList;
    // 是否显示其它图标
    private boolean mShowOtherIcon;

    @Override
    protected int bindView() {
        return R.layout.fragment_info;
    }

    @Override
    protected void initView(View view) {
        mInfoView = view.findViewById(R.id.mInfoView);
        mAppLogoView = view.findViewById(R.id.mAppLogoView);
        mOtherIconButton = view.findViewById(R.id.mOtherIconButton);
    }

    @Override
    protected void initData() {
        // Setup order matters: the adapter and its listeners are wired before the rows are set,
        // and the rows exist before refresh() starts threads that call findInfo on mInfoList.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mInfoName = arguments.getString("name");
        }
        // With no name, the method returns before the adapter reference and listeners are set up.
        if (mInfoName == null) {
            return;
        }
        mInfoView.closeItemAnimator();
        mInfoAdapter = mInfoView.getInfoAdapter();
        mInfoAdapter.setOnViewDetailClickListener(this);
        mInfoAdapter.setOnValueClickListener(this);

        if (mInfoName.equals("base")) {
            mAppLogoView.setIconList(getAppManager().getMainAppIcon(getAppPackage()));
            mAppInfo = getAppManager().getAppBaseInfo(getAppPackage());

            mInfoList = makeGeneralInfo(mAppInfo);
            mInfoView.setInfos(mInfoList);
            refresh();

            // The icon toggle is only active on the "base" page.
            mOtherIconButton.setOnClickListener(this);
        }
    }

    /**
     * Each call starts two new threads. Each thread does its slow work off the main thread, then
     * posts a Runnable to MainApp's handler, so row values are changed and the adapter notified
     * from that handler's thread.
     */
    private void updateInfos() {
        // 文件MD5
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mAppInfo != null) {
                    // Hashes the installed APK at sourceDir; this can take a while for large
                    // files, which is why it runs here.
                    String md5 = HashUtils.calcFileMd5(mAppInfo.sourceDir);
                    // The index is -1 when no "fileMd5" row exists, and the posted update then
                    // does nothing.
                    final int md5InfoIndex = findInfo("fileMd5");
                    MainApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (md5InfoIndex >= 0) {
                                // A null or empty hash becomes "无" through the String overload of
                                // checkNull.
                                mInfoList.get(md5InfoIndex).value = checkNull(md5);
                                refreshList(md5InfoIndex);
                            }
                        }
                    });
                }
            }
        }.start();

        // 获取更新信息
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mAppInfo != null) {
                    // A null result means the original info could not be obtained, and only the
                    // path row is then set to "获取失败".
                    final OriginalApp originalApp = AppManager.getAppOriginalInfo(getContext(), mAppInfo.packageName);
                    int originalPathIndex,
                            versionCodeIndex, versionNameIndex,
                            fileSizeIndex, originalMd5InfoIndex;
                    String originalMd5 = null;
                    // The "originalPath" and "originalFileMd5" rows are only built for updated
                    // system apps, so for other apps originalPathIndex is -1 and the posted
                    // Runnable leaves everything unchanged.
                    originalPathIndex = findInfo("originalPath");
                    versionCodeIndex = findInfo("versionCode");
                    versionNameIndex = findInfo("versionName");
                    fileSizeIndex = findInfo("fileSize");
                    // The original file is hashed here on the background thread, and only when a
                    // path is known.
                    if (originalApp != null && originalApp.path != null) {
                        originalMd5 = HashUtils.calcFileMd5(originalApp.path);
                        originalMd5InfoIndex = findInfo("originalFileMd5");
                    } else {
                        originalMd5InfoIndex = -1;
                    }
                    // originalMd5 is reassigned after its initializer, so it is not effectively
                    // final; these final copies let the anonymous Runnable capture the values.
                    final int finalOriginalMd5InfoIndex = originalMd5InfoIndex;
                    final String finalOriginalMd5 = originalMd5;
                    MainApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the path index is checked; the version and size indexes are
                            // used without a check because makeGeneralInfo adds those rows
                            // whenever it adds the path row.
                            if (originalPathIndex >= 0) {
                                if (originalApp != null) {
                                    // 当原始文件路径为null时，设置大小为-1
                                    long originalSize = originalApp.path == null ? -1 : new File(originalApp.path).length();

                                    mInfoList.get(originalPathIndex).value = checkNull(originalApp.path);
                                    // Shows old and new values side by side, e.g. an original
                                    // versionCode of 100 and a current one of 120 gives
                                    // "100->120".
                                    mInfoList.get(versionCodeIndex).value = AppManager.getVersionCode(originalApp.info)
                                            + "->" + mAppInfo.versionCode;
                                    mInfoList.get(versionNameIndex).value = originalApp.info.versionName
                                            + "->" + mAppInfo.versionName;
                                    // Old size, then the new size on the next line; a missing
                                    // original path passes -1 to makeSizeInfo.
                                    mInfoList.get(fileSizeIndex).value = InfoManager.makeSizeInfo(originalSize)
                                            + "->\n" + InfoManager.makeSizeInfo(mAppInfo.size);

                                    if (finalOriginalMd5InfoIndex >= 0) {
                                        mInfoList.get(finalOriginalMd5InfoIndex).value = finalOriginalMd5;
                                    }
                                } else {
                                    // In this branch only the path row changes; the version, size
                                    // and MD5 rows keep their earlier text but are still re-bound
                                    // below.
                                    mInfoList.get(originalPathIndex).value = "获取失败";
                                }
                                refreshList(originalPathIndex);
                                refreshList(versionCodeIndex);
                                refreshList(versionNameIndex);
                                refreshList(fileSizeIndex);
                                refreshList(finalOriginalMd5InfoIndex);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 根据key查找信息
     * @param key key要与创建信息时{@link GeneralInfo#setKey(String)}方法设置的key相同
     * @return 返回信息的索引，如果信息不存在，返回-1
     */
    private int findInfo(String key) {
        // Linear scan in list order, so if two rows shared a key the first would win. Calling
        // equals on the argument lets rows with a null key be compared without error.
        for (int i = 0; i < mInfoList.size(); i++) {
            if (key.equals(mInfoList.get(i).key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row order in the list is display order. A null appInfo yields an empty list. Rows given a
     * key are placeholders or targets that updateInfos and onActivityResult look up later.
     */
    @SuppressWarnings("deprecation")
    private List<GeneralInfo> makeGeneralInfo(AppInfo appInfo) {
        List<GeneralInfo> list = new ArrayList<>();
        if (appInfo != null) {
            // Updated system apps keep the original file alongside the update, so they get paired
            // original/update path and MD5 rows instead of a single pair.
            boolean hasBackup=AppManager.containsFlags(appInfo.flags, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
            PackageInfo rawInfo = appInfo.rawInfo;
            // May be null; several rows below check it before use.
            ApplicationInfo applicationInfo = rawInfo.applicationInfo;

            // Read by reflection with -1 as the fallback; a negative result turns into a null
            // value for the compile SDK row.
            int compileSdk = ClassParser.readFieldInt(applicationInfo, "compileSdkVersion", -1);
            list.add(new GeneralInfo("应用名称", appInfo.name));
            list.add(new GeneralInfo("应用ID", appInfo.packageName));
            list.add(new GeneralInfo("启动器", appInfo.launchActivity == null ? "无" : appInfo.launchActivity));
            list.add(new GeneralInfo("应用主类", appInfo.applicationClass));
            // Key lets updateInfos later replace this with an "old->new" string for updated system
            // apps.
            list.add(new GeneralInfo("版本号", appInfo.versionCode).setKey("versionCode"));
            list.add(new GeneralInfo("版本名称", appInfo.versionName).setKey("versionName"));
            if (hasBackup) {
                list.add(new GeneralInfo("原始文件路径", "正在获取...").setKey("originalPath"));
                list.add(new GeneralInfo("原始文件MD5", "正在计算...").setKey("originalFileMd5"));
                list.add(new GeneralInfo("升级文件路径", appInfo.sourceDir));
                list.add(new GeneralInfo("升级文件MD5", "正在计算...").setKey("fileMd5"));
            } else {
                list.add(new GeneralInfo("文件路径", appInfo.sourceDir));
                list.add(new GeneralInfo("文件MD5", "正在计算...").setKey("fileMd5"));
            }
            // The "fileSize" key is used to replace this with the original and current sizes once
            // they are known.
            list.add(new GeneralInfo("大小", InfoManager.makeSizeInfo(appInfo.size)).setKey("fileSize"));
            list.add(new GeneralInfo("数据目录", rawInfo.applicationInfo == null ? "无" : rawInfo.applicationInfo.dataDir));
            list.add(new GeneralInfo("原生库目录", applicationInfo == null ? null : applicationInfo.nativeLibraryDir));
            list.add(new GeneralInfo("安装时间", TimeUtils.makeDateTime(appInfo.installTime)));
            list.add(new GeneralInfo("更新时间", TimeUtils.makeDateTime(appInfo.updateTime)));
            list.add(new GeneralInfo("编译SDK", compileSdk < 0 ? null : compileSdk));
            list.add(new GeneralInfo("最小SDK", appInfo.minSdk));
            list.add(new GeneralInfo("目标SDK", appInfo.targetSdk));
            list.add(new GeneralInfo("UID", appInfo.uid));
            // GIDs are joined into one string; a null or empty array shows "无".
            list.add(new GeneralInfo("GID", rawInfo.gids == null || rawInfo.gids.length == 0 ? "无" : ArrayUtils.arrToStr(rawInfo.gids)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This row is only added on API 21 and above.
                list.add(new GeneralInfo("安装位置", AppManager.toInstallLocation(rawInfo.installLocation)));
            }

            // 标志、私有标志
            {
                List<String> appFlags = InfoManager.getAppFlagsList(appInfo.flags);
                List<String> appPrivateFlags = InfoManager.getAppPrivateFlagsList(appInfo.privateFlags);
                // Value is the raw flags in hex, e.g. flags 3 gives "0x3", and the decoded flag
                // names go into the detail text one per line, or null when none decode.
                list.add(new GeneralInfo("标志", "0x" + Integer.toHexString(appInfo.flags),
                        appFlags == null || appFlags.isEmpty() ? null : ArrayUtils.collToStr(appFlags, "\n")));
                list.add(new GeneralInfo("私有标志", "0x" + Integer.toHexString(appInfo.privateFlags),
                        appPrivateFlags == null || appPrivateFlags.isEmpty() ? null : ArrayUtils.collToStr(appPrivateFlags, "\n")));
            }

            list.add(new GeneralInfo("共享用户id", TxtUtils.has(rawInfo.sharedUserId) ? rawInfo.sharedUserId : null));
            list.add(new GeneralInfo("共享用户标签", rawInfo.sharedUserLabel == 0 ? null : rawInfo.sharedUserLabel));
            list.add(new GeneralInfo("配置", rawInfo.configPreferences == null || rawInfo.configPreferences.length == 0 ? null : ArrayUtils.arrToStr(rawInfo.configPreferences, ",")));
            list.add(new GeneralInfo("特性", rawInfo.reqFeatures == null || rawInfo.reqFeatures.length == 0 ? null : AppManager.toFeature(rawInfo.reqFeatures)));

            if (applicationInfo != null) {
                if (applicationInfo.sharedLibraryFiles != null && applicationInfo.sharedLibraryFiles.length > 0) {
                    // The empty value with a detail string means the full list is opened in a
                    // dialog through onViewDetailClick.
                    list.add(new GeneralInfo("共享库", "", ArrayUtils.arrToStr(applicationInfo.sharedLibraryFiles, "\n")));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String uuid = applicationInfo.storageUuid == null ? null : applicationInfo.storageUuid.toString();
                    list.add(new GeneralInfo("存储UUID", checkNull(uuid)));
                    // With usage-stats access, the row shows computed storage. Without it, the row
                    // shows a colored "开启权限" link. The row is clickable and keyed "storageInfo" so
                    // onValueClick and onActivityResult can find it.
                    list.add(new GeneralInfo("存储占用", PermissionUtils.canUsageStats(getContext()) ?
                            InfoManager.makeAppStorageInfo(AppManager.getPackageSize(getContext(), appInfo.packageName))
                            : InfoManager.makeSpanText("开启权限", ContextCompat.getColor(getContext(), R.color.main_dark)))
                            .setValueClickable(true).setKey("storageInfo"));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // This row is only added on API 28 and above.
                    list.add(new GeneralInfo("组件工厂", checkEmpty(applicationInfo.appComponentFactory)));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 分类
                    list.add(new GeneralInfo("分类", checkEmpty(AppManager.toCategory(getActivity(), applicationInfo.category))));
                }

                list.add(new GeneralInfo("安装来源", checkEmpty(appInfo.installerPackage)));
                list.add(new GeneralInfo("进程名称", checkEmpty(applicationInfo.processName)));
                list.add(new GeneralInfo("权限", checkEmpty(applicationInfo.permission)));
                list.add(new GeneralInfo("主题", checkEmpty(applicationInfo.theme)));
                // meta-data
                list.add(new GeneralInfo("metaData", applicationInfo.metaData == null ? null : applicationInfo.metaData.toString()));

                // These ABI fields are read by reflection rather than through public API.
                list.add(new GeneralInfo("主CPU Abi", checkEmpty(ClassParser.readField(applicationInfo, "primaryCpuAbi"))));
                list.add(new GeneralInfo("副CPU Abi", checkEmpty(ClassParser.readField(applicationInfo, "secondaryCpuAbi"))));
            }

            if (appInfo.manifestInfo != null) {
                list.add(new GeneralInfo("Manifest版本", appInfo.manifestInfo.manifestVersion));
                list.add(new GeneralInfo("Gradle版本", appInfo.manifestInfo.gradleVersion));
            }
            if (appInfo.signType != null) {
                list.add(new GeneralInfo("签名类型", appInfo.signType));
            }

            // A row titled with a single space acts as a separator between sections.
            list.add(new GeneralInfo(" "));

            // Each boolean is turned into display text by InfoManager.getSwitchState.
            list.add(new GeneralInfo("核心应用", getSwitchState(appInfo.isCoreApp)));
            list.add(new GeneralInfo("系统应用", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_SYSTEM))));
            list.add(new GeneralInfo("系统升级应用", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))));
            list.add(new GeneralInfo("特权应用", getSwitchState(appInfo.isPrivilegeApp)));
            // 私有标志：使用平台密钥签名
            list.add(new GeneralInfo("平台签名", getSwitchState(AppManager.containsFlags(appInfo.privateFlags, ApplicationInfo.PRIVATE_FLAG_SIGNED_WITH_PLATFORM_KEY))));
            list.add(new GeneralInfo("允许调试", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_DEBUGGABLE))));
            list.add(new GeneralInfo("允许备份", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_ALLOW_BACKUP))));
            list.add(new GeneralInfo("外部安装", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_EXTERNAL_STORAGE))));
            list.add(new GeneralInfo("测试", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_TEST_ONLY))));
            list.add(new GeneralInfo("停止", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_STOPPED))));
            list.add(new GeneralInfo("保活", getSwitchState(appInfo.hasFlags(ApplicationInfo.FLAG_PERSISTENT))));
            list.add(new GeneralInfo("可执行", getSwitchState(appInfo.isLaunchApp)));
            list.add(new GeneralInfo("禁用", getSwitchState(appInfo.isDisabled)));
            list.add(new GeneralInfo("挂起", getSwitchState(appInfo.isSuspended)));
            list.add(new GeneralInfo("隐藏", getSwitchState(appInfo.isHidden)));
            list.add(new GeneralInfo("阻止卸载", getSwitchState(appInfo.isBlockUninstall)));

            list.add(new GeneralInfo(" "));

            // 签名
            Signature[] signatures;
            // On API 28+ the signers come from SigningInfo, or null if it is absent; older
            // releases use the signatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = rawInfo.signingInfo;
                signatures = signingInfo == null ? null : signingInfo.getApkContentsSigners();
            } else{
                signatures = rawInfo.signatures;
            }
            List<CertInfo> certInfos = AppManager.getCertInfos(signatures);

            if (certInfos != null) {
                X509Certificate certificate;
                for (int i = 0; i < certInfos.size(); i++) {
                    CertInfo certInfo = certInfos.get(i);
                    // A certificate entry with no signature adds no rows. Its header number still
                    // uses the list position, so numbering can skip.
                    if (certInfo.signature != null) {
                        certificate = certInfo.certificate;
                        list.add(new GeneralInfo("证书" + (i + 1), ""));
                        list.add(new GeneralInfo("内容", "", certInfo.signature.toCharsString()));
                        // The algorithm, dates, hashes and key rows need a parsed X509
                        // certificate; without one only the header and raw content rows appear.
                        if (certificate != null) {
                            list.add(new GeneralInfo("算法", certificate.getSigAlgName()));
                            list.add(new GeneralInfo("版本", certificate.getVersion()));
                            list.add(new GeneralInfo("发行者", certificate.getIssuerDN() == null ? null : certificate.getIssuerDN().getName()));
                            // Hashes are lowercased for display.
                            list.add(new GeneralInfo("证书MD5", certInfo.certMD5.toLowerCase()));
                            list.add(new GeneralInfo("证书SHA256", certInfo.certSHA256.toLowerCase()));
                            list.add(new GeneralInfo("开始时间", TimeUtils.makeDateTime(certificate.getNotBefore())));
                            list.add(new GeneralInfo("到期时间", TimeUtils.makeDateTime(certificate.getNotAfter())));
                            list.add(new GeneralInfo("序列号", certificate.getSerialNumber() == null ? null : certificate.getSerialNumber().toString()));
                            PublicKey publicKey = certificate.getPublicKey();
                            if (publicKey != null) {
                                list.add(new GeneralInfo("公钥算法", publicKey.getAlgorithm()));
                                // Encoded public key bytes are shown as hex in the detail dialog
                                // only, keeping the row itself short.
                                list.add(new GeneralInfo("公钥字串", "", StringUtils.byteToHex(publicKey.getEncoded())));
                            }
                        }
                    }
                }
            }

            // Removal goes through the iterator so the list can be changed while it is walked.
            // Only rows whose title and value are both null are dropped.
            for (Iterator<GeneralInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                GeneralInfo item = iterator.next();
                if (item.value == null && item.title == null) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * Null and empty strings both display as "无".
     */
    private String checkNull(String info) {
        return info == null || info.isEmpty() ? "无" : info;
    }

    private String checkEmpty(Object info) {
        return InfoManager.checkEmpty(info);
    }

    /**
     * Overload for ints: 0 displays as "无", anything else is returned boxed. Java picks this or
     * the String version from the argument's static type.
     */
    private Object checkNull(int info) {
        return info == 0 ? "无" : info;
    }

    /**
     * 打开/关闭
     */
    private String getSwitchState(boolean sw) {
        return InfoManager.getSwitchState(sw);
    }

    /**
     * The "name" argument set here is what initData reads to decide which page to build.
     */
    public static InfoFragment newInstance(String infoName) {
        InfoFragment fragment = new InfoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("name", infoName);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 显示详细信息对话框
     */
    @Override
    public void onViewDetailClick(RecyclerView parent, View view, int position) {
        // The adapter position is used directly as an index into mInfoList, so the adapter must
        // list rows in the same order as this list.
        GeneralInfo generalInfo = mInfoList.get(position);
        DialogUtils.showOnly(getActivity(), generalInfo.detail);
    }

    @Override
    public void refresh() {
        // Re-runs both background loaders; each refresh starts two more threads.
        updateInfos();
    }

    private String getAppPackage() {
        // The host activity must be an AppDetailActivity, or this cast throws.
        return ((AppDetailActivity) getActivity()).getAppPackage();
    }

    @Override
    public void onValueClick(View view, int position, GeneralInfo info) {
        // Only the storage row reacts. Request code 1 is what onActivityResult checks for when the
        // user comes back.
        if (info.key != null && info.key.equals("storageInfo")) {
            PermissionUtils.requestUsageStats(this, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Access is checked again on return; if it is still denied, the row keeps showing the
        // permission link. The package size is computed here on the main thread.
        if (requestCode == 1 && PermissionUtils.canUsageStats(getContext())) {
            int storageIndex = findInfo("storageInfo");
            if (storageIndex != -1) {
                mInfoList.get(storageIndex).value = InfoManager
                        .makeAppStorageInfo(AppManager.getPackageSize(getContext(), mAppInfo.packageName));
                refreshList(storageIndex);
            }
        }
    }

    private void refreshList(int index) {
        // Refreshes a single row at index; a count of 1 limits the rebind to that position.
        mInfoAdapter.notifyItemRangeChanged(index, 1);
    }

    @Override
    public void updateSearch(String query) {
        // The query is lowercased before it reaches the adapter, and every row is re-bound so the
        // search filter applies to all of them.
        mInfoAdapter.setSearchContent(query.toLowerCase());
        mInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // 切换是否显示其它图标
        if (mShowOtherIcon) {
            // Switching back to one icon shrinks the view to wrap-content width and requests
            // layout before loading the main icon alone.
            mAppLogoView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mAppLogoView.requestLayout();
            mAppLogoView.setIconList(getAppManager().getMainAppIcon(getAppPackage()));
            mOtherIconButton.setText("显示其它图标");
            mShowOtherIcon = false;
        } else {
            // Showing all icons widens the view to the parent width and loads the full list from
            // getAppIconList.
            mAppLogoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mAppLogoView.requestLayout();
            mAppLogoView.setIconList(getAppManager().getAppIconList(getAppPackage(), 0));
            mOtherIconButton.setText("隐藏其它图标");
            mShowOtherIcon = true;
        }
    }
}
