/*
 * Lists the resource entries of one type, taken from the hosting ResParserActivity, in a grid with
 * id, name and value columns. initData reads the type from the "resType" argument, builds the
 * columns, registers this fragment as bind and click listener, and fills the grid through refresh.
 * refresh keeps the entry list in a field so that a tapped row position indexes straight into it.
 * The row menu can open an entry's XML file in XmlParserActivity, copy one entry, or copy every
 * entry as text.
 */
package com.jalvalin.appinfo.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.parse.ResourceEntry;
import com.jalvalin.appinfo.ui.GeneralMenuDialog;
import com.jalvalin.appinfo.ui.activity.ResParserActivity;
import com.jalvalin.appinfo.ui.activity.XmlParserActivity;
import com.jalvalin.appinfo.utils.ShellUtils;
import com.jalvalin.appinfo.utils.UIUtils;
import com.jalvalin.appinfo.widget.DataGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResFragment extends BaseFragment implements DataGridView.OnBindViewListener, DataGridView.OnItemClickListener {

    private DataGridView mDataGridView;
    private List<ResourceEntry> resourceEntries;

    private String mResType;
    private boolean isInitialized;

    @Override
    protected int bindView() {
        return R.layout.fragment_res;
    }

    @Override
    protected void initView(View convertView) {
        mDataGridView = convertView.findViewById(R.id.mDataGridView);
    }

    @Override
    protected void initData() {
        // The "resType" argument has to be supplied: the colour check below calls equals on it,
        // and refresh uses it as the map key.
        mResType = getStringArgs("resType", null);
        // Widths are given in dp and converted to pixels; the name and value columns are also
        // marked auto-width.
        mDataGridView.addHeader(new DataGridView.ColumnHeader("id", "id", UIUtils.dip2px(80)))
                .addHeader(new DataGridView.ColumnHeader("name", "name", UIUtils.dip2px(150)).setAutoWidth(true))
                .addHeader(new DataGridView.ColumnHeader("value", "value", UIUtils.dip2px(300)).setAutoWidth(true))
                ;
        // For colour resources the value column uses a layout with a swatch, which onBindView
        // fills in.
        if (mResType.equals(ResourceEntry.TYPE_COLOR))
            mDataGridView.getHeaderById("value").setCustomView(R.layout.res_color_item);
        mDataGridView.setOnBindViewListener(this);
        mDataGridView.setOnItemClickListener(this);
        refresh();
        // Set only after the first refresh, so the host can tell whether the grid has been built
        // and filled once.
        isInitialized = true;
    }

    public void refresh() {
        // Clearing first means that a missing map or a missing type leaves the grid empty instead
        // of showing old rows.
        mDataGridView.clear();
        Map<String, List<ResourceEntry>> resEntries = ((ResParserActivity) getActivity()).getResEntries();
        if (resEntries == null)
            return;
        resourceEntries = resEntries.get(mResType);
        if (resourceEntries == null)
            return;

        List<DataGridView.ContentValues> dataSources = new ArrayList<>();
        for (ResourceEntry resourceEntry : resourceEntries) {
            DataGridView.ContentValues content = new DataGridView.ContentValues();
            content.put("id", resourceEntry.id);
            content.put("name", resourceEntry.name);
            // A null value becomes an empty string in the grid.
            content.put("value", resourceEntry.value == null ? "" : resourceEntry.value);
            dataSources.add(content);
        }
        mDataGridView.addItems(dataSources);
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void onBindView(DataGridView.DataAdapter.MyViewHolder holder, int row, int column, View convertView, DataGridView.ColumnHeader columnHeader, Object value) {
        // Only value cells are handled. An Integer is treated as an ARGB colour: it is painted as
        // the swatch background and printed as eight hex digits. For example, 0xFF0000FF (opaque
        // blue) becomes "#ff0000ff", because %x formats a negative int as unsigned.
        if (columnHeader.id.equals("value")) {
            View view = convertView.findViewById(R.id.vColor);
            TextView tvValue = convertView.findViewById(R.id.tv_value);
            if (value instanceof Integer) {
                int colorValue = ((Integer) value).intValue();
                view.setBackgroundColor(colorValue);
                tvValue.setText("#" + String.format("%08x", colorValue));
            }
        }
    }

    @Override
    public void onItemClick(DataGridView dataGridView, View view, int position) {
        // Row positions follow the order in which refresh added the entries, so the position
        // indexes this list directly.
        ResourceEntry resourceEntry = resourceEntries.get(position);
        // Only a String value can name a file; any other value gives null, and the view-source
        // item then shows a toast.
        final String filePath = resourceEntry.value instanceof String ? (String) resourceEntry.value : null;
        GeneralMenuDialog<GeneralMenuDialog.MenuItem> dialog = new GeneralMenuDialog<GeneralMenuDialog.MenuItem>(getActivity());
        dialog.setDataSource(new GeneralMenuDialog.MenuItem[]{
                new GeneralMenuDialog.MenuItem(R.id.view_source_file, "查看源文件"),
                new GeneralMenuDialog.MenuItem(R.id.copy, "复制"),
                new GeneralMenuDialog.MenuItem(R.id.copy_all, "复制全部"),
        });
        dialog.setOnGeneralMenuItemClickListener(new GeneralMenuDialog.OnGeneralMenuItemClickListener() {
            @Override
            public void onGeneralMenuItemClick(GeneralMenuDialog generalMenuDialog, GeneralMenuDialog.MenuItem item, int position) {
                switch (item.getId()) {
                    case R.id.view_source_file:
                        // The extension test ignores case, so "a.XML" also opens. The viewer gets
                        // the APK path from the host activity plus the entry's path.
                        if (filePath != null && filePath.toLowerCase().endsWith(".xml")) {
                            XmlParserActivity.start(getActivity(),
                                    ((ResParserActivity)getActivity()).getApkPath(), filePath);
                        } else {
                            showToast("文件不是xml格式");
                        }
                        break;
                    case R.id.copy:
                        ShellUtils.copyToClipboard(getActivity(), resourceEntry.toString());
                        break;
                    case R.id.copy_all:
                        // Each entry's toString goes on its own line, with a newline after the
                        // last one too, and the whole text is copied at once.
                        if (resourceEntries != null) {
                            StringBuilder builder = new StringBuilder();
                            for (ResourceEntry re : resourceEntries) {
                                builder.append(re.toString()).append('\n');
                            }
                            ShellUtils.copyToClipboard(getActivity(), builder.toString());
                        }
                        break;
                }
            }
        });
        dialog.show();
    }
}
