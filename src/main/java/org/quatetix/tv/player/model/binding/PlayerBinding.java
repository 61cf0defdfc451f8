/*
 * Binds the playback screen and switches its overlays. One main layer hosts a left panel or a
 * bottom panel, and each show method reveals one and hides the other. setPlaySource fits titles,
 * seek bar, duration and option buttons to the stream type of the current item. During playback,
 * setPlayDuration and setPlayStatus refresh progress and the play button, while
 * showVolumeInPercent writes the volume label. Fields are dereferenced without null checks, except
 * in setText and the duration methods, so they must be populated first.
 */
package org.quatetix.tv.player.model.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.utils.Models;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.SubRipText;
import org.quatetix.tv.widget.PlaySeekBar;
import org.quatetix.tv.widget.media.VideoView;
import org.quatetix.tv.widget.model.PlaySource;

public class PlayerBinding {
	@Binding(id = R.id.info_list)
	public RecyclerView info_list;

	@Binding(id = R.id.left_menu_list)
	public RecyclerView left_menu_view;
	@Binding(id = R.id.left_src_list)
	public RecyclerView left_src_view;
	@Binding(id = R.id.option_type_list)
	public RecyclerView option_type_list;
	@Binding(id = R.id.play_video_view)
	public VideoView    play_video_view;
	@Binding(id = R.id.play_hud_view)
	public TableLayout  play_hud_view;

	@Binding(id = R.id.option_item_list)
	public RecyclerView option_item_list;

	@Binding(id = R.id.play_seek_bar)
	public PlaySeekBar  play_seek_bar;
	@Binding(id = R.id.play_duration)
	public TextView     play_duration;
	@Binding(id = R.id.option_episode)
	public TextView     option_episode;
	@Binding(id = R.id.option_speed)
	public TextView     option_speed;
	@Binding(id = R.id.option_lang)
	public TextView     option_lang;
	@Binding(id = R.id.option_player)
	public TextView     option_player;
	@Binding(id = R.id.option_content_bar)
	public ConstraintLayout option_content_bar;
	@Binding(id = R.id.option_menu_bar)
	public LinearLayout option_menu_bar;

	@Binding(id = R.id.ad_placeholder)
	public ConstraintLayout ad_placeholder;

	@Binding(id = R.id.left_layout)
	public ConstraintLayout left_layout;

	@Binding(id = R.id.bottom_layout)
	public ConstraintLayout bottom_layout;
	@Binding(id = R.id.action_bar)
	public LinearLayout     action_bar;

	@Binding(id = R.id.player_main_layer)
	public ConstraintLayout main_layer;

	@Binding(id = R.id.info_bar)
	public ConstraintLayout info_bar;

	@Binding(id = R.id.play_btn)
	public TextView play_btn;
	@Binding(id = R.id.status_btn)
	public TextView status_btn;
	@Binding(id = R.id.sound_btn)
	public TextView sound_btn;
	@Binding(id = R.id.volume_tag)
	public TextView volume_tag;
	@Binding(id = R.id.thumb_btn)
	public TextView thumb_btn;
	@Binding(id = R.id.fav_btn)
	public TextView fav_btn;
	@Binding(id = R.id.main_title)
	public TextView main_title;

	@Binding(id = R.id.sub_title_tag_1)
	public TextView sub_title_tag_1;
	@Binding(id = R.id.sub_title_tag_2)
	public TextView sub_title_tag_2;

	@Binding(id = R.id.tcp_speed)
	public TextView tcp_speed;

	@Binding(id = R.dimen.player_option_item_h_span, type = ResId.DIMEN)
	public int option_item_h_span;

	@Binding(id = R.string.font_play, type = ResId.STRING)
	public String font_play;

	@Binding(id = R.string.font_pause, type = ResId.STRING)
	public String font_pause;

	@Binding(id = R.string.font_mute, type = ResId.STRING)
	public String font_mute;

	@Binding(id = R.string.font_sound, type = ResId.STRING)
	public String font_sound;

	/**
	 * Also reveals the main layer and hides the bottom panel, so only the left panel shows inside
	 * it.
	 */
	public void showLeftLayout() {
		main_layer.setVisibility(View.VISIBLE);
		left_layout.setVisibility(View.VISIBLE);
		bottom_layout.setVisibility(View.GONE);
	}

	public boolean isShowLeftLayout() {
		return Views.isVisible(left_layout);
	}

	//return true if hide layer
	public boolean hideMainLayerIfShow() {
		if (Views.isVisible(main_layer)) {
			main_layer.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of showLeftLayout: the bottom panel replaces the left one inside a visible main
	 * layer.
	 */
	public void showBottomLayout() {
		main_layer.setVisibility(View.VISIBLE);
		left_layout.setVisibility(View.GONE);
		bottom_layout.setVisibility(View.VISIBLE);
	}

	public boolean isShowBottomLayout() {
		return Views.isVisible(bottom_layout);
	}

	public void showErrTips(String errTips) {

	}

	public void cleanErrTips() {

	}

	/**
	 * A volume of 35 is shown as "35%"; no range check is applied.
	 */
	public void showVolumeInPercent(int volume) {
		setText(volume_tag, volume + "%");
	}

	/**
	 * A null view is ignored and null text becomes an empty string. The view is made visible even
	 * when its text is empty.
	 */
	public void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text == null ? "" : text);
			view.setVisibility(View.VISIBLE);
		}
	}

	public void setPlaySource(PlaySource source) {
		// With no source, titles, seek bar and duration become INVISIBLE and keep their space,
		// while option buttons become GONE. info_list and the two option bars keep whatever state
		// they had.
		if (source == null) {
			main_title.setVisibility(View.INVISIBLE);
			sub_title_tag_1.setVisibility(View.INVISIBLE);
			sub_title_tag_2.setVisibility(View.INVISIBLE);
			play_seek_bar.setVisibility(View.INVISIBLE);
			play_duration.setVisibility(View.INVISIBLE);
			option_episode.setVisibility(View.GONE);
			option_speed.setVisibility(View.GONE);
			option_lang.setVisibility(View.GONE);
			option_player.setVisibility(View.GONE);
			return;
		}

		setText(main_title, source.getName());

		// Both subtitles start hidden; only the series branch at the end fills them.
		sub_title_tag_1.setVisibility(View.INVISIBLE);
		sub_title_tag_2.setVisibility(View.INVISIBLE);

		// Live shows the info list. VOD or series shows the option bars, seek bar, duration, speed
		// and language. Only series shows the episode option, and the player option depends on the
		// ApiContext developer flag, not the stream type.
		info_list.setVisibility(
				StreamType.LIVE.isCode(source.getType()) ? View.VISIBLE : View.GONE);

		option_menu_bar.setVisibility(
				StreamType.is_vod_or_series(source.getType()) ? View.VISIBLE : View.GONE);
		option_content_bar.setVisibility(
				StreamType.is_vod_or_series(source.getType()) ? View.VISIBLE : View.GONE);
		play_seek_bar.setVisibility(
				StreamType.is_vod_or_series(source.getType()) ? View.VISIBLE : View.INVISIBLE);
		// The duration text is reset so the previous item's time is not shown before the first
		// progress update.
		play_duration.setText("00:00:00 / 00:00:00");
		play_duration.setVisibility(
				StreamType.is_vod_or_series(source.getType()) ? View.VISIBLE : View.INVISIBLE);
		option_episode.setVisibility(
				StreamType.SERIES.isCode(source.getType()) ? View.VISIBLE : View.GONE);
		option_speed.setVisibility(
				StreamType.is_vod_or_series(source.getType()) ? View.VISIBLE : View.GONE);
		option_lang.setVisibility(
				StreamType.is_vod_or_series(source.getType()) ? View.VISIBLE : View.GONE);
		option_player.setVisibility(
				ApiContext.getInstance().isDevUser() ? View.VISIBLE : View.GONE);

		if (StreamType.SERIES.isCode(source.getType())) {
			option_episode.setVisibility(View.VISIBLE);

			// The season is looked up by number, then the episode inside it. If the season is
			// missing, both subtitles stay invisible. If only the episode is missing, the second
			// subtitle is visible but empty.
			Season  season  = Models.getSeason(source.getSeasons(), source.getSeason_num());
			Episode episode = null;
			if (season != null) {
				episode = Models.getEpisode(season.getEpisodes(), source.getEpisode_num());
				setText(sub_title_tag_1, season.getShowName());
				setText(sub_title_tag_2, episode == null ? "" : episode.getShowName());
			}
		}
	}

	private void hidePlayDuration() {
		if (play_duration != null) {
			play_duration.setVisibility(View.INVISIBLE);
			play_seek_bar.setVisibility(View.INVISIBLE);
		}
	}

	public void setPlayDuration(long duration, long position) {
		// A non-positive duration is ignored, leaving the bar and text as they were.
		if (play_duration != null && duration > 0) {
			play_seek_bar.setVisibility(View.VISIBLE);
			// While the user drags the seek bar, its max and progress are left alone so the thumb
			// is not pulled back under the finger.
			if (!play_seek_bar.isTracking()) {
				play_seek_bar.setMax((int) duration);
				play_seek_bar.setProgress((int) position);
			}
			play_duration.setVisibility(View.VISIBLE);
			// A negative position is clamped to zero for the text only; the seek bar above
			// receives the raw value.
			String text = new StringBuilder()
					.append(SubRipText.toHHmmSS((position < 0 ? 0 : position), false))
					.append(" / ")
					.append(SubRipText.toHHmmSS(duration, false))
					.toString();

			play_duration.setText(text);
		}
	}

	public void setPlayStatus(boolean playing) {
		// Shows the font_pause glyph while playing and font_play otherwise.
		play_btn.setText(playing ? font_pause : font_play);
	}
}
