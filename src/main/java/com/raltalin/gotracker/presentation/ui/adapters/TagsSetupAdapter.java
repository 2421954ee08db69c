/*
 * Shows nearby Bluetooth LE scan results as a RecyclerView list for tag setup, keeping one row per
 * MAC address. addResult appends a scan result and creates its TagModel, and bindTag reads that
 * model to choose the row's spinner and icon state. TagHolder.selectTag sets the model's selection
 * state, which the row shows at its next bind. Row taps go through one shared listener to the
 * OnAdapterItemClickListener. Each row view carries its holder as its tag, so the receiver can get
 * the scan result back.
 */
package com.raltalin.gotracker.presentation.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.ui.tools.map.IconMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsSetupAdapter extends RecyclerView.Adapter {

    /**
     * results, addresses and tagModels are kept in step: the list gives row order, the set blocks
     * repeat MAC addresses, and the map holds each row's TagModel.
     */
    private final List<RxBleScanResult> results = new ArrayList<>();
    private final Set<String> addresses = new HashSet<>();
    private final Map<RxBleScanResult, TagModel> tagModels = new HashMap<>();
    /**
     * Used to look up the localized device names and to build the icon bitmaps in TagHolder.
     */
    private Context context;

    public TagsSetupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Because paired results return at once, every TagModel made here is created with paired set
     * to false.
     */
    public void addResult(RxBleScanResult scanResult, boolean paired) {

        if (paired) {
            return;
        }
        // Duplicates are matched by MAC address, so the first scan result seen for a device keeps
        // its row and later results for it are dropped.
        if (addresses.contains(scanResult.getBleDevice().getMacAddress())) {
            return;
        }

        results.add(scanResult);
        addresses.add(scanResult.getBleDevice().getMacAddress());
        tagModels.put(scanResult, new TagModel(scanResult.getBleDevice().getMacAddress(), paired));

        notifyDataSetChanged();
    }

    /**
     * Empties all three collections together, so a device seen before can be added again
     * afterwards.
     */
    public void clear() {
        results.clear();
        addresses.clear();
        tagModels.clear();
        notifyDataSetChanged();
    }

    /**
     * Leaves one row for the given result and clears the address set. tagModels is left as it is.
     */
    public void selectSingle(RxBleScanResult scanResult) {
        results.clear();
        addresses.clear();
        results.add(scanResult);
        addresses.add(scanResult.getBleDevice().getMacAddress());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    /**
     * The shown name is decided by exact match after trimming. A device named " iPark " gives
     * "iPark" and shows the tag_setup_device_iPark string. A null name becomes "" and, like any
     * other name, falls to the default and shows the MAC address.
     */
    public void bindTag(TagHolder tagHolder, int position) {
        RxBleScanResult result = results.get(position);
        RxBleDevice device = result.getBleDevice();
        String deviceName = "";

        if (device.getName() != null) {
            deviceName = device.getName().trim();
        }

        switch (deviceName) {
            case "iPark":
                deviceName = context.getString(R.string.tag_setup_device_iPark);
                break;
            case "SBSCARHLDR":
                deviceName = context.getString(R.string.tag_setup_device_carHolder);
                break;
            default:
                deviceName = device.getMacAddress();
        }
        tagHolder.mTagId.setText(deviceName);
        tagHolder.scanResult = result;
        // The spinner follows the TagModel's selection state, which TagHolder.selectTag sets to
        // true.
        tagHolder.setLoading(tagModels.get(result).isSelectionState());
        tagHolder.setPaired(tagModels.get(result).isPaired());
    }

    private OnAdapterItemClickListener itemClickListener;

    /**
     * One listener is shared by every row. It passes on the tapped row view, whose tag is the
     * TagHolder set in createTagHolder. It does nothing when no item listener is set.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v);
            }
        }
    };

    public TagHolder createTagHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mainView = inflater.inflate(R.layout.item_tags_setup, parent, false);
        mainView.setOnClickListener(rowClickListener);
        TagHolder holder = new TagHolder(mainView);
        // Storing the holder as the view's tag lets a click receiver reach getScanResult or
        // selectTag from the view alone.
        mainView.setTag(holder);

        return holder;
    }

    public void setItemClickListener(OnAdapterItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnAdapterItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Non-static inner class, so each holder can read the adapter's context and tagModels.
     */
    public class TagHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tag_icon)
        ImageView mTagIcon;

        @BindView(R.id.tag_id)
        TextView mTagId;

        @BindView(R.id.tag_action)
        ImageButton mTagAction;

        @BindView(R.id.tag_progress)
        ProgressBar mProgressBar;

        private RxBleScanResult scanResult;
        private boolean selected = false;

        public TagHolder(View itemView) {
            super(itemView);

            // Binding must come before any field use, since the font on the next line is applied
            // to mTagId.
            ButterKnife.bind(this, itemView);
            mTagId.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "DINPro-Medium.otf"));
        }

        @OnClick(R.id.tag_action)
        void onTagAction() {
        }

        /**
         * The spinner and the action button share a spot: one is visible and the other invisible,
         * never both.
         */
        public void setLoading(boolean isLoading) {
            if (isLoading) {
                mProgressBar.setVisibility(View.VISIBLE);
                mTagAction.setVisibility(View.INVISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mTagAction.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The icon resource set first is then replaced by a bitmap from IconMaker (red when
         * paired, gray1 otherwise). That generated bitmap is what the row ends up showing.
         */
        public void setPaired(boolean paired) {
            if (paired) {
                mTagIcon.setImageResource(R.drawable.tags_setup_tag_icon_red);
            } else {
                mTagIcon.setImageResource(R.drawable.tags_setup_tag_icon_gray);
            }

            Bitmap bitmap;
            if (paired) {
                bitmap = IconMaker.createSmallTagIcon(context, R.color.red, "");
            } else {
                bitmap = IconMaker.createSmallTagIcon(context, R.color.gray1, "");
            }

            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            mTagIcon.setImageDrawable(drawable);
        }

        /**
         * Sets the selection state on this row's TagModel and returns its scan result. It does not
         * notify the adapter, so the spinner appears at the next bind of this row.
         */
        public RxBleScanResult selectTag() {
            tagModels.get(scanResult).setSelectionState(true);

            return scanResult;
        }

        public RxBleScanResult getScanResult() {
            return scanResult;
        }
    }
}
