/*
 * Shows a privacy document chosen by locale, preferring a local file and falling back to a bundled
 * asset. It then renders the title, an optional contact section with addresses, and the terms into
 * the binding. Down and Up scroll the text and Back closes the dialog. Enter also closes it, but
 * only once at least a second has passed since the dialog was constructed.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.util.Locale;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.utils.PrivacyUtils;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.binding.PrivacyBinding;
import org.quatetix.tv.player.dialog.model.PrivacyBody;
import org.quatetix.tv.player.dialog.param.PrivacyParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.support.utils.Strs;

public class PrivacyDialog extends AbstractDialog<PrivacyParam> {

  private static final String TAG = "【Privacy】";
  private PrivacyBinding      mBinding     = new PrivacyBinding();
  /**
   * Set when the dialog object is constructed; the Enter check measures elapsed time from here.
   */
  private long                mStartMs     = System.currentTimeMillis();
  private PrivacyBody         mPrivacyBody = null;

  public PrivacyDialog(Context context, PrivacyParam param) {
    super(context, param);
  }

  @Override
  protected View getContentView() {
    return getLayoutInflater().inflate(
        R.layout.dialog_privacy, null);
  }

  @Override
  public boolean dispatchKeyUpEventInternal(KeyEvent event) {
    if (EventKeys.isDown(event.getKeyCode())) {
      // scroll down
      int scrollY = mBinding.scroll_view.getScrollY();
      mBinding.scroll_view.smoothScrollTo(0, scrollY + 200);
      return true;
    }

    if (EventKeys.isUp(event.getKeyCode())) {

      int scrollY = mBinding.scroll_view.getScrollY();
      if (scrollY > 0) {
        mBinding.scroll_view.smoothScrollTo(0, Math.max(0, scrollY - 200));
      }
      return true;
    }

    // Back closes before the Enter check, so it works at any time, unlike Enter.
    if (EventKeys.isBack(event)) {
      closeDialog(false);
      return true;
    }

    // enter closes only once the dialog has been shown for a second
    if (EventKeys.isEnter(event) && System.currentTimeMillis() - mStartMs >= 1000) {
      closeDialog(false);
      return true;
    }

    return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
  }

  @Override
  protected void onInitialize() {
    Bindings.init(this, mBinding);
    Locale defaultLocale = ApiContext.getDefaultLocale();
    // The key is language and country joined by an underscore, for example "en_US"; a null default
    // locale gives an empty string.
    String locale = defaultLocale == null ? "" :
        defaultLocale.getLanguage() + "_" + defaultLocale.getCountry();
    String fileName = PrivacyUtils.detectBestPrivacyFileFromLocal(locale);
    if (Strs.isNotBlank(fileName)) {
      String xml = PrivacyUtils.readPrivacyXmlFromLocal(getContext(), fileName);
      mPrivacyBody = PrivacyUtils.parsePrivacyXml(xml);
    }

    // The asset fallback runs when there is no local file name or when parsing the local file
    // yields null.
    if (mPrivacyBody == null) {
      String maybe = PrivacyUtils.detectBestPrivacyFileFromAsset(getContext());
      if (Strs.isNotBlank(maybe)) {
        String xml = PrivacyUtils.readPrivacyXmlFromAsset(getContext(), maybe);
        mPrivacyBody = PrivacyUtils.parsePrivacyXml(xml);
      }
    }

    this.showPrivacyBody(mPrivacyBody);
  }

  private void showPrivacyBody(PrivacyBody body) {
    // Without a body the inflated layout stays as it is, with no title or terms filled in.
    if (null == body) {
      return;
    }

    mBinding.title.setText(body.getTitle());

    // The contact section is shown only when addresses exist; otherwise it keeps its inflated
    // visibility.
    if (body.hasContactAddress()) {
      mBinding.contact_layout.setVisibility(View.VISIBLE);
      mBinding.contact_title.setText(body.getContact().getTitle());
      mBinding.addAddress(body.getContact().getAddresses(), this.getLayoutInflater());
    }

    mBinding.addPrivacyTerms(body.getTerms(), getLayoutInflater());
  }

  @Override
  protected String TAG() {
    return TAG;
  }
}
