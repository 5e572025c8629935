/*
 * Shows the image resources of one resource type in a four-column grid and offers preview, detail,
 * save, share and source-view actions for each image. The parser and the map of parsed entries
 * both come from the hosting ImageParserActivity, so this fragment can only live inside that
 * activity. Selection mode is owned by the activity: it is read from the activity, and the
 * activity pushes changes back through setSelectionMode and cancelSelectionMode. Storage actions
 * that lack permission are retried in the permission callbacks, using request codes 1 to 3 and the
 * entry remembered at click time.
 */
package com.jalvalin.appinfo.ui.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.PermissionUtils;
import com.jalvalin.appinfo.parse.ImageEntry;
import com.jalvalin.appinfo.parse.ImageResParser;
import com.jalvalin.appinfo.parse.ResUtils;
import com.jalvalin.appinfo.ui.GeneralMenuDialog;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemLongClickListener;
import com.jalvalin.appinfo.ui.activity.ImageParserActivity;
import com.jalvalin.appinfo.ui.activity.ImageViewerActivity;
import com.jalvalin.appinfo.ui.activity.XmlParserActivity;
import com.jalvalin.appinfo.ui.adapter.ImageAdapter;
import com.jalvalin.appinfo.utils.ArrayUtils;
import com.jalvalin.appinfo.utils.DialogUtils;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.utils.ImageUtils;
import com.jalvalin.appinfo.utils.ShellUtils;
import com.jalvalin.appinfo.widget.GeneralRecyclerView;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ImageFragment extends BaseFragment implements OnRecyclerViewItemClickListener, PermissionUtils.OnRequestPermissionsResultCallbacks, OnRecyclerViewItemLongClickListener, Comparator<ImageEntry> {

    private GeneralRecyclerView mImageResView;          // 图片资源视图
    private ImageAdapter mImageAdapter;     // 图片适配器

    private ImageResParser mImageResParser;

    /**
     * The list the adapter shows, and the same list that adapter positions index in onItemClick
     * and that is handed to the viewer; it is null when the host has no entries or no list for
     * mResType.
     */
    private List<ImageEntry> mImageList;

    /**
     * Key into the host's entry map, read from the "res_type" argument, with an empty string as
     * the default.
     */
    private String mResType;       // 图片资源类型
    /**
     * Remembered on each menu click so the permission callbacks, which arrive after the dialog has
     * gone, know which image to save or share.
     */
    private ImageEntry mCurImageEntry;      // 当前点击的资源

    @Override
    protected int bindView() {
        return R.layout.fragment_image;
    }

    @Override
    protected void initView(View view) {
        mImageResView = view.findViewById(R.id.mImageResView);
    }

    @Override
    protected void initData() {
        // Runs after initView, because the adapter below is attached to mImageResView.
        mResType = getStringArgs("res_type", "");

        mImageResView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mImageResParser = ((ImageParserActivity)getActivity()).getImageResParser();
        // The adapter starts with no list; refresh at the end of this method supplies the current
        // one.
        mImageAdapter = new ImageAdapter(getActivity(), null, mImageResView, mImageResParser);
        mImageResView.setAdapter(mImageAdapter);
        mImageAdapter.setOnRecyclerViewItemClickListener(this);
        mImageAdapter.setOnRecyclerViewItemLongClickListener(this);
        mImageResView.closeItemAnimator();
        refresh();
    }

    /**
     * Looks up this tab's list in the host's map; a null map or a missing key both leave the
     * adapter with a null list.
     */
    private void refresh() {
        Map<String, List<ImageEntry>> entries = ((ImageParserActivity)getActivity()).getResEntries();
        if (entries != null) {
            mImageList = entries.get(mResType);
        } else {
            mImageList = null;
        }
        mImageAdapter.setImageList(mImageList);
        mImageAdapter.notifyDataSetChanged();
    }


    /**
     * Applies the global Config.imageScaleMode and redraws every cell, since the mode affects all
     * items.
     */
    public void updateUI() {
        mImageAdapter.setScaleMode(Config.imageScaleMode);
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(RecyclerView view, View clickView, final int position) {
        final ImageEntry entry = mImageList.get(position);
        // In selection mode a click only toggles the entry's checked flag and redraws that single
        // cell instead of opening the menu.
        if (mImageAdapter.isSelectionMode()) {
            entry.checked = !entry.checked;
            mImageAdapter.notifyItemRangeChanged(position, 1);
        } else {
            mCurImageEntry = entry;
            GeneralMenuDialog dialog = new GeneralMenuDialog<>(getActivity());
            List<GeneralMenuDialog.MenuItem> data = ArrayUtils.newArrayList(
                    new GeneralMenuDialog.MenuItem(R.id.preview, "预览"),
                    new GeneralMenuDialog.MenuItem(R.id.view_detail, "查看详情"),
                    new GeneralMenuDialog.MenuItem(R.id.save_image, "保存图片"),
                    new GeneralMenuDialog.MenuItem(R.id.share_image, "分享图片"),
                    new GeneralMenuDialog.MenuItem(R.id.share_file, "分享文件")
            );
            // The source-file item is offered only for drawable entries, because it opens
            // entry.path inside the app's source file in the XML parser.
            if (entry.type.equals(ImageEntry.IMAGE_TYPE_DRAWABLE)) {
                data.add(new GeneralMenuDialog.MenuItem(R.id.view_source_file, "查看源文件"));
            }
            dialog.setDataSource(data);
            dialog.setOnGeneralMenuItemClickListener(new GeneralMenuDialog.OnGeneralMenuItemClickListener() {
                @Override
                public void onGeneralMenuItemClick(GeneralMenuDialog menuDialog, GeneralMenuDialog.MenuItem item, int which) {
                    switch (item.getId()) {
                        case R.id.preview:
                            ImageViewerActivity.openFromApp(getActivity(), mImageList, position, ((ImageParserActivity)getActivity()).getAppPackageName());
                            break;
                        case R.id.view_detail:
                            DialogUtils.show(getActivity(), ResUtils.makeDrawableInfo(entry, mImageResParser.getImageById(entry.id)));
                            break;
                        case R.id.save_image:
                            // Each storage action runs at once if storage access is already
                            // granted; otherwise it requests access with code 1 for save, 2 for
                            // share image or 3 for share file, and onPermissionsGranted repeats
                            // the action.
                            if (PermissionUtils.canStorage(getContext())) {
                                saveImage(entry, false, null);
                            } else {
                                PermissionUtils.requestStorage(ImageFragment.this, 1);
                            }
                            break;
                        case R.id.share_image:
                            if (PermissionUtils.canStorage(getContext())) {
                                saveImage(entry, true, "image/*");
                            } else {
                                PermissionUtils.requestStorage(ImageFragment.this, 2);
                            }
                            break;
                        case R.id.share_file:
                            if (PermissionUtils.canStorage(getContext())) {
                                saveImage(entry, true, "*/*");
                            } else {
                                PermissionUtils.requestStorage(ImageFragment.this, 3);
                            }
                            break;
                        case R.id.view_source_file:
                            String pkgName = ((ImageParserActivity)getActivity()).getAppPackageName();
                            XmlParserActivity.start(getActivity(), getAppManager().getAppSourcePath(pkgName), entry.path);
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onItemLongClick(RecyclerView view, View clickView, final int position) {
        // A long press starts selection mode in every tab, with the pressed image checked.
        if (!isSelectionMode()) {
            mImageList.get(position).checked = true;
            ((ImageParserActivity) getActivity()).setSelectionMode(true);
        }
    }

    /**
     * Fetches the drawable from the parser by id and writes it as a PNG under the app directory;
     * for example, an entry of type drawable named ic_launcher goes to
     * .../res/drawable/ic_launcher.png. With share set, the saved file is passed on with the given
     * MIME type instead of showing a toast.
     */
    private void saveImage(ImageEntry entry, boolean share, String type) {
        Drawable drawable = mImageResParser.getImageById(entry.id);
        if (drawable == null) {
            showToast("获取图片失败");
            return;
        }
        File saveFile = new File(FileUtils.getApplicationDir() + "/res/" + entry.type + "/", entry.name + ".png");
        if (ImageUtils.saveImage(drawable, saveFile)) {
            if (!share) {
                showToast("图片已保存到" + saveFile.getAbsolutePath());
            } else {
                ShellUtils.shareFile(getContext(), saveFile, type);
            }
        } else {
            // The failure message depends on whether the call was a plain save or a share.
            if (!share) {
                showToast(R.string.save_failure);
            } else {
                showToast(R.string.share_failure);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        if (isAllGranted) {
            if (requestCode == 1) {
                saveImage(mCurImageEntry, false, null);
            } else {
                saveImage(mCurImageEntry, true, requestCode == 2 ? "image/*" : "*/*");
            }
        } else {
            AppManager.openAppSettings(getContext(), MainApp.getApplicationId());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
        AppManager.openAppSettings(getContext(), MainApp.getApplicationId());
    }

    /**
     * The fragment keeps no selection flag of its own; the host activity's state decides.
     */
    private boolean isSelectionMode() {
        return ((ImageParserActivity)getActivity()).isSelectionMode();
    }

    /**
     * Clears the checked flag on every entry in this tab's list and turns off the adapter's
     * selection mode.
     */
    public void cancelSelectionMode() {
        for (ImageEntry entry : mImageList) {
            entry.checked = false;
        }
        mImageAdapter.setSelectionMode(false);
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the host so this tab's adapter matches the activity's selection state.
     */
    public void setSelectionMode(boolean checked) {
        mImageAdapter.setSelectionMode(checked);
        mImageAdapter.notifyDataSetChanged();
    }


    @Override
    public int compare(ImageEntry o1, ImageEntry o2) {
        return 0;
    }

}
