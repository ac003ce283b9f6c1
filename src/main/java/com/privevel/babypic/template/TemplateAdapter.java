/*
 * Shows a list of Template entries as RecyclerView rows, each with a thumbnail, a title and a more
 * icon, and reports taps to an OnTemplateActionListener by adapter position. onBindViewHolder
 * styles each row, loads its thumbnail through the shared ImageLoader with the ApplicationClass
 * default options, and wires both click targets. The click handlers read the holder's position at
 * tap time, so inserts and removals made through addTemplate or removeTemplate are reflected. The
 * constructor keeps the caller's list reference without copying it, so edits should go through
 * these methods to keep notifications in step.
 */
package com.privevel.babypic.template;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privevel.babypic.R;
import com.privevel.babypic.model.Template;
import com.privevel.babypic.utils.ApplicationClass;
import com.privevel.babypic.views.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    private Activity activity;
    /**
     * Shared with the caller; index 0 is the top row, and new templates are inserted there.
     */
    private ArrayList<Template> templates;
    private OnTemplateActionListener listener;

    TemplateAdapter(Activity activity, ArrayList<Template> templates, OnTemplateActionListener listener) {
        this.activity = activity;
        this.templates = templates;
        this.listener = listener;
    }

    @Override
    public TemplateAdapter.TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_template_item, parent, false);
        return new TemplateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TemplateAdapter.TemplateViewHolder holder, final int position) {
        // Only position 0 gets the new-project styling, and only when its name matches "new
        // project" in any letter case: the more icon is hidden, the thumbnail is tinted black and
        // it is stretched to fit.
        if (position == 0 && templates.get(position).getName().toLowerCase().equals("NEW PROJECT".toLowerCase())) {
            holder.moreButton.setVisibility(View.GONE);
            holder.thumbImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
            holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // Every styled property is reset here because a recycled holder may still carry the
            // black tint and hidden icon from the new-project row.
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.thumbImage.clearColorFilter();
            holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (templates.get(position).getThumb().startsWith("assets://") || templates.get(position).getThumb().startsWith("file://")) {
            ImageLoader.getInstance().displayImage(templates.get(position).getThumb(), holder.thumbImage, ApplicationClass.getDefaultOptions());
        } else
            ImageLoader.getInstance().displayImage("file://" + templates.get(position).getThumb(), holder.thumbImage, ApplicationClass.getDefaultOptions());
        holder.titleText.setText(templates.get(position).getName());

        // set actions
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        // Tapping title_root reports onMoreClick, while the itemView listener reports onItemClick.
        holder.titleRoot.setOnClickListener(v -> onMoreClicked(holder, v));

        holder.moreButton.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.textDarkGrey));
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    Template getTemplate(int position) {
        return templates.get(position);
    }

    /**
     * Puts the template at the top and rebinds every row, since each existing item shifts down by
     * one and the new-project styling depends on position 0.
     */
    void addTemplate(Template template) {
        templates.add(0, template);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, templates.size());
    }

    /**
     * Inserts at the top in the same way, but redraws the whole list without item animations.
     */
    void addTemplateAndRefresh(Template template) {
        templates.add(0, template);
        notifyDataSetChanged();
    }

    /**
     * Rows at or after the removed position are rebound because their indexes drop by one. An
     * out-of-range position throws from ArrayList.remove; otherwise the result is always true.
     */
    boolean removeTemplate(int position) {
        templates.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, templates.size());
        return true;
    }

    private void onMoreClicked(TemplateViewHolder holder, View v) {
        // The position is read at click time. It is NO_POSITION while the holder is detached or
        // awaiting layout, and such taps are dropped, as are taps when no listener is set.
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION && listener != null) {
            listener.onMoreClick(pos);
        }
    }

    private void onItemClicked(TemplateViewHolder holder, View v) {
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION && listener != null) {
            listener.onItemClick(pos);
        }
    }

    public interface OnTemplateActionListener {
        void onMoreClick(int position);

        void onItemClick(int position);
    }

    /**
     * Caches the row's views once per inflated layout, so binding avoids repeated lookups.
     */
    class TemplateViewHolder extends RecyclerView.ViewHolder {
        private final FontTextView titleText;
        private final RelativeLayout titleRoot;
        private final AppCompatImageView thumbImage;
        private final AppCompatImageView moreButton;

        public TemplateViewHolder(final View itemView) {
            super(itemView);
            // The child_template_item layout must hold these ids with these view types, or the
            // assignments throw.
            this.thumbImage = itemView.findViewById(R.id.thumbImageView);
            this.titleRoot = itemView.findViewById(R.id.title_root);
            this.moreButton = itemView.findViewById(R.id.imageViewMore);
            this.titleText = itemView.findViewById(R.id.thumbTitleTextView);
        }
    }
}
