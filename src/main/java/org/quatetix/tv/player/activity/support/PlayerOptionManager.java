/*
 * Switches the player's lower area between the info bar and an option panel, and passes option
 * requests to two adapters: a type list used for seasons and an option list for episodes, speed,
 * language and player settings. Showing episodes needs the type adapter to pick a season first,
 * while the other panels hide the type list. Choosing a season type refreshes the episode list for
 * that season.
 */
package org.quatetix.tv.player.activity.support;

import android.view.View;

import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.activity.adapter.PlayerOptionListAdapter;
import org.quatetix.tv.player.activity.adapter.PlayerOptionTypeAdapter;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.support.enums.PlayerOptionType;
import org.quatetix.tv.support.type.Option;

public class PlayerOptionManager {
    private PlayerActivity mActivity;
    private PlayerBinding mBinding;
    private PlayerOptionListAdapter mOptionListAdapter;
    private PlayerOptionTypeAdapter mOptionTypeAdapter;

    public PlayerOptionManager(PlayerActivity activity, PlayerBinding binding) {
        mActivity = activity;
        mBinding = binding;
        mOptionListAdapter = new PlayerOptionListAdapter(activity, binding);
        mOptionTypeAdapter = new PlayerOptionTypeAdapter(activity, binding);
    }

    public void init() {
        mOptionListAdapter.init();
        mOptionTypeAdapter.init();
    }

    /**
     * true shows the option panel and hides the info bar, false does the reverse; either way the
     * left layout is set to GONE, not just hidden.
     */
    private void hideInfoBar(boolean show_option_content_bar) {
        mBinding.info_bar.setVisibility(show_option_content_bar ? View.INVISIBLE : View.VISIBLE);
        mBinding.option_content_bar.setVisibility(show_option_content_bar ? View.VISIBLE : View.INVISIBLE);
        mBinding.left_layout.setVisibility(View.GONE);
    }

    public void showPlayInfoBar() {
        hideInfoBar(false);
    }

    public void showEpisodeOptions(){
        hideInfoBar(true);
        // The season returned by the type adapter decides which episodes the list shows.
        Option option = mOptionTypeAdapter.showSeasonOptions();
        mOptionListAdapter.showEpisodeOptions(option);
    }

    public void showSpeedOptions() {
        hideInfoBar(true);
        mOptionTypeAdapter.hide(true);
        mOptionListAdapter.showSpeedOptions();
    }

    public void showLangOptions() {
        hideInfoBar(true);
        mOptionTypeAdapter.hide(true);
        mOptionListAdapter.showLangOptions();
    }

    public void showPlayerOptions(){
        hideInfoBar(true);
        mOptionTypeAdapter.hide(true);
        mOptionListAdapter.showPlayerOptions();
    }

    public void onOptionSelected(View view) {
        mOptionListAdapter.onOptionSelected(view);
    }

    public void onTypeSelected(View view) {
        Option option = mOptionTypeAdapter.onTypeSelected(view);
        if (option != null) {
            // Only season types refresh the option list; other type selections leave it unchanged
            // here.
            if (option.type == PlayerOptionType.SEASON.ordinal()) {
                mOptionListAdapter.showEpisodeOptions(option);
            }
        }
    }
}
