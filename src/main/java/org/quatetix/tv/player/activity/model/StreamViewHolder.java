/*
 * Fills one list or grid row with a Stream: the constructor looks up the child views once, and
 * bindingUIData writes the name, a tip badge, flag tags and the cover image into them. A layout
 * may leave out any of these views, so each one is null-checked before use. Which tip and tags
 * appear is decided by bits in the stream's tv_opts value, which the TVFlag checks read.
 */
package org.quatetix.tv.player.activity.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.TVFlag;
import org.quatetix.tv.support.utils.Strs;

public class StreamViewHolder extends RecyclerView.ViewHolder  {

    /**
     * Any of these fields is null when the row layout has no view with that id, and bindingUIData
     * then skips that part.
     */
    private TextView name_text;
    private TextView tips_text;
    private ImageView cover_img;
    private View cover_layer;
    private LinearLayout tags_layout;

    public StreamViewHolder(View itemView) {
        super(itemView);

        name_text = itemView.findViewById(R.id.name);
        tips_text = itemView.findViewById(R.id.tips_text);
        cover_img = itemView.findViewById(R.id.cover_img);
        cover_layer = itemView.findViewById(R.id.cover_layer);
        tags_layout = itemView.findViewById(R.id.tags_layout);
    }


    /**
     * The null check is needed because a tag view looked up inside tags_layout may be missing from
     * that layout.
     */
    private void setVisibility(boolean visible, View view){
        if(view == null){
            return;
        }
        view.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void bindingUIData(Activity activity, Stream data, boolean grid_view, int width, int height) {

        // A missing tv_opts counts as 0, so no flag bit is set and every bit-based tag stays
        // hidden.
        long tv_opts = data.getTv_opts() == null? 0: data.getTv_opts();

        if(name_text!=null){
            name_text.setText(data.getName());
        }
        if(tips_text!=null){
            String tipText = TVFlag.getFlagTipText(tv_opts);
            // The tip shows only for series streams with non-blank tip text, but the text is still
            // written while the view is hidden.
            Views.setVisible(Strs.isNotBlank(tipText) && StreamType.SERIES.isCode(data.getType()), tips_text);
            Views.setText(tips_text, tipText);
            // A finished tip gets the default bar colour, and any other tip gets the highlight
            // colour.
            if(TVFlag.TIP_FINISHED.isInBits(tv_opts)){
                tips_text.setBackgroundResource(R.color.default_tip_text_bar_bg_color);
            }else{
                tips_text.setBackgroundResource(R.color.highly_tip_text_bar_bg_color);
            }
        }

        if(tags_layout != null){
            // 显示标记
            boolean show_tags = ApiContext.getInstance().isShowTvFlags();
            setVisibility(show_tags && TVFlag.isNeedLevel1to3(tv_opts), tags_layout.findViewById(R.id.tag_level));
            setVisibility(show_tags && TVFlag.PREVIEW.isInBits(tv_opts), tags_layout.findViewById(R.id.tag_preview));
            setVisibility(show_tags && TVFlag.NEED_PAY.isInBits(tv_opts), tags_layout.findViewById(R.id.tag_pay));
            setVisibility(show_tags && TVFlag.SAFE_LOCK.isInBits(tv_opts), tags_layout.findViewById(R.id.tag_lock));
            // Unlike the other tags, the warning tag ignores the show-flags setting and follows
            // only its bit.
            setVisibility(TVFlag.AD_WARN.isInBits(tv_opts), tags_layout.findViewById(R.id.tag_warn));
        }

        // 加载封面图片
        if(cover_img != null) {
            // The grid flag is passed inverted, with the target width and height.
            Images.loadVideoCoverImage(activity, cover_img, !grid_view, true, data.getCover_url(), width, height);
        }

    }

}
