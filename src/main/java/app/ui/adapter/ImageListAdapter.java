/*
 * Shows a list of Picture items in a RecyclerView, one inflated item_image view per row. It loads
 * each picture's path into a rounded image through ImageLoader, with a placeholder drawable.
 * Clicks on a row's container go through dispatchItemClick to the listener set by
 * setOnItemClickListener, which receives the adapter, the whole list and the position. A null
 * items list gives zero rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.media.R;
import app.model.Picture;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import mb.p_2;

public final class ImageListAdapter extends RecyclerView.Adapter {
    private final List items;
    private final Context context;
    private ImageListAdapter.OnItemClickListener listener;

    public ImageListAdapter(Context context, List items) {
        super();
        p_2.f(context, "context");
        this.context = context;
        this.items = items;
    }

    /**
     * The listener is read at click time, not bind time, so a listener set after rows are bound
     * still receives their clicks. With no listener set, the click is ignored.
     */
    private static final void dispatchItemClick(ImageListAdapter $this, int position, View it) {
        ImageListAdapter.OnItemClickListener clickListener = $this.listener;
        if (clickListener != null) {
            p_2.c(clickListener);
            clickListener.onItemClick($this, $this.items, position);
        }
    }

    public void bindItem(ImageListAdapter.ItemViewHolder holder, final int position) {
        p_2.f(holder, "holder");
        List itemList = this.items;
        p_2.c(itemList);
        final Picture item = (Picture) itemList.get(position);
        RoundedImageView image = holder.getImage();
        ImageLoader.Companion.load(this.context, item.getPath(), R.drawable.placeholder_image, image);
        final ImageListAdapter $this = this;
        // The handler keeps the position from this bind, so it reports that index even if the list
        // changes later without a rebind.
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                dispatchItemClick($this, position, it);
            }
        });

        // Marks the holder as not recyclable, so RecyclerView does not reuse this row's views for
        // other positions.
        holder.setIsRecyclable(false);
    }

    @Override
    public ImageListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        p_2.f(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the returned view itself. The parent
        // is still passed so the layout parameters are built from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        p_2.e(view, "inflate(...)");
        return new ImageListAdapter.ItemViewHolder(view);
    }

    public final void setOnItemClickListener(ImageListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        List itemList = this.items;
        // A null list counts as zero rows, so bindItem is never reached for it.
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ImageListAdapter.ItemViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(ImageListAdapter adapter, List items, int position);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView image;
        private final RelativeLayout container;

        public ItemViewHolder(View v) {
            super(v);
            p_2.f(v, "v");
            // Both views are looked up once per holder. If the layout has another view type under
            // R.id.image or R.id.container, the cast throws ClassCastException.
            View imageView = v.findViewById(R.id.image);
            p_2.e(imageView, "findViewById(...)");
            this.image = (RoundedImageView) imageView;
            View containerView = v.findViewById(R.id.container);
            p_2.e(containerView, "findViewById(...)");
            this.container = (RelativeLayout) containerView;
        }

        public final RoundedImageView getImage() {
            return this.image;
        }

        public final RelativeLayout getContainer() {
            return this.container;
        }
    }
}
