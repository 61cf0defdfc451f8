/*
 * Gives the splash screen typed access to its views and a highlight color, and wraps its state
 * changes: an error tip, one of three action buttons, and either a linear loading bar or a
 * circular download bar with its tip text. Fields carry @Binding resource ids, some with an
 * I18nProperty text. Nothing here assigns them, so they must be filled before these methods run,
 * and several methods dereference them with no null check. Every tip setter ends in the
 * CharSequence overload of setProgressTip, and the button methods pair visibility with focus in
 * the order login, refresh, install.
 */
package org.quatetix.tv.player.model.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class SplashViewBinding {
  @Binding(id = R.id.login_layout)
  public LinearLayoutCompat login_layout;
  @Binding(id = R.id.login_btn_txt, i18n_prop = I18nProperty.RELOGIN_BTN_TEXT)
  public TextView login_btn_txt;
  @Binding(id = R.id.refresh_layout)
  public LinearLayoutCompat refresh_layout;
  @Binding(id = R.id.refresh_btn_txt, i18n_prop = I18nProperty.RETRY_BTN_TXT)
  public TextView refresh_btn_txt;
  @Binding(id = R.id.install_layout)
  public LinearLayoutCompat install_layout;
  @Binding(id = R.id.install_btn_txt, i18n_prop = I18nProperty.INSTALL_BTN_TEXT)
  public TextView install_btn_txt;
  @Binding(id = R.id.error_tips)
  public TextView error_tips;

  @Binding(id = R.id.line_progress_bar)
  public ProgressBar   line_progress_bar;
  @Binding(id = R.id.down_progress_bar)
  public CircularProgressBar down_progress_bar;
  @Binding(id = R.id.down_progress_icon)
  public TextView            down_progress_icon;
  @Binding(id = R.id.progress_tip, i18n_prop = I18nProperty.SPLASH_LOADING_TIP)
  public TextView progress_tip;

  /**
   * Resolved as a color value rather than a view (type COLOR); used to highlight part of the tip
   * text in the span-building setters.
   */
  @Binding(id = R.color.selected, type = ResId.COLOR)
  public int selectedColor;

  /**
   * Shows the tip even if it was hidden, and a null text is shown as empty; does nothing when
   * error_tips is unbound.
   */
  public void setErrTips(String tips) {
    if (error_tips != null) {
      error_tips.setVisibility(View.VISIBLE);
      error_tips.setText(tips == null ? "" : tips);
    }
  }

  public void hideErrTips() {
    Views.setVisible(false, error_tips);
  }

  /**
   * Writes only when the tip is not VISIBLE, so an error already on screen stays until hideErrTips
   * runs.
   */
  public void setErrTipsIfGone(String tips) {
    if (error_tips != null) {
      if (error_tips.getVisibility() != View.VISIBLE) {
        setErrTips(tips);
      }
    }
  }

  /**
   * Each show method passes its own layout first and the other two after it to
   * Views.firstVisibility; the three differ only in that order.
   */
  public void showLoginBtn() {
    Views.firstVisibility(login_layout, refresh_layout, install_layout);
  }

  public void showRefreshBtn() {
    Views.firstVisibility(refresh_layout, login_layout, install_layout);
  }

  public void showInstallBtn() {
    Views.firstVisibility(install_layout, login_layout, refresh_layout);
  }

  public void hideAllButtons() {
    Views.setVisible(false, login_layout);
    Views.setVisible(false, refresh_layout);
    Views.setVisible(false, install_layout);
  }

  /**
   * Reads only the circular bar, which is the one the two progress modes below switch on and off.
   */
  public boolean isShowDownloadProgress() {
    return down_progress_bar.getVisibility() == View.VISIBLE;
  }

  /**
   * Circular bar and icon become visible and the line bar GONE; showLineLoadingProgress does the
   * reverse, so only one progress style is on screen.
   */
  public void showDownloadProgress() {
    down_progress_bar.setVisibility(View.VISIBLE);
    down_progress_icon.setVisibility(View.VISIBLE);

    line_progress_bar.setVisibility(View.GONE);
  }

  public void showLineLoadingProgress(boolean modeResetProgress) {
    down_progress_bar.setVisibility(View.GONE);
    down_progress_icon.setVisibility(View.GONE);

    line_progress_bar.setVisibility(View.VISIBLE);
    // Without the flag the line bar keeps its last progress value.
    if (modeResetProgress) {
      line_progress_bar.setProgress(0);
    }
  }

  /**
   * Inserts the retry count in parentheses just before the first "...", or appends it when there
   * is none: "Loading..." with 2 gives "Loading(2)...", and "Connecting" gives "Connecting(2)".
   * Blank input goes through Strs.def without the count.
   */
  public String addAppendRetries(String str, int retries) {
    if (Strs.isBlank(str))
      return Strs.def(str);

    int index = str.indexOf("...");
    return index == -1
        ? str + "(" + retries + ")"
        : str.substring(0, index) + "(" + retries + ")" + str.substring(index);
  }

  /**
   * A null property leaves the current tip unchanged.
   */
  public void setProgressTip(I18nProperty tp) {
    if (tp != null) {
      setProgressTip(tp.getValue());
    }
  }

  /**
   * Null becomes empty text.
   */
  public void setProgressTip(CharSequence tips) {
    Views.setText(progress_tip, tips == null ? "" : tips);
  }

  /**
   * With blank tips the format string is shown as given; otherwise tips is formatted into it and
   * that part of the result is colored with selectedColor.
   */
  public void setProgressTip(String tipsFmt, String tips) {
    if (Strs.isBlank(tips)) {
      setProgressTip(tipsFmt);
    } else {
      String formatted = Strs.format(tipsFmt, tips, true);
      setProgressTip(Strs.buildSpannable(formatted, tips, selectedColor));
    }
  }

  public void setStreamDataDownloadingProgress(float progress) {
    down_progress_bar.setProgress(progress);
    // The bar gets the float value while the text gets it truncated, so 42.9 shows as 42 followed
    // by "%".
    setProgressTip(Strs.format(I18nProperty.SPLASH_DOWNING_TIP.getValue(), (int)progress, "%", true));
  }

  public void setUpgradeApkDownloadingProgress(String version, float progress) {
    down_progress_bar.setProgress(progress);

    // Formats in two passes: the version goes into the upgrade template first, then the truncated
    // progress and "%" go into that result, and the version text is highlighted.
    String formatProg = Strs.format(I18nProperty.SPLASH_UPGRADE_TIP.getValue(), version, true);
    String tips = Strs.format(formatProg, (int)progress, "%", true);
    if (Strs.isBlank(tips)) {
      setProgressTip(tips);
    } else {
      setProgressTip(Strs.buildSpannable(tips, version, selectedColor));
    }
  }

  /**
   * Checks focus in the order login, refresh, install and runs only the first match's callback
   * through Trys.run; true means a button took the action.
   */
  public boolean isBtnFocused(Runnable onLoginClick, Runnable onRefreshClick, Runnable onInstallClick) {
    if (login_layout.isFocused()) {
      Trys.run(onLoginClick);
      return true;
    } else if (refresh_layout.isFocused()) {
      Trys.run(onRefreshClick);
      return true;
    } else if (install_layout.isFocused()) {
      Trys.run(onInstallClick);
      return true;
    }
    return false;
  }

  /**
   * Focuses the first VISIBLE layout in the same order; false when none is visible.
   */
  public boolean requestBtnFocus() {
    if (login_layout.getVisibility() == View.VISIBLE) {
      Views.requestFocus(login_layout);
      return true;
    } else if (refresh_layout.getVisibility() == View.VISIBLE) {
      Views.requestFocus(refresh_layout);
      return true;
    } else if (install_layout.getVisibility() == View.VISIBLE) {
      Views.requestFocus(install_layout);
      return true;
    }
    return false;
  }
}
