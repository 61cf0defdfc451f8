/*
 * Renders a download dialog: a circular progress bar with a percent label, a status line whose
 * colour follows a state code, and a close button whose tip is visible only while that button has
 * focus. init calls initProperties and installs the focus listener. setProgress gives the bar the
 * raw totals and gives the label a rounded-up percentage.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;

public class DownloadBinding extends ViewBinding{

    @Binding(id = R.color.white, type = ResId.COLOR)
    public int color_white;

    @Binding(id = R.color.down_txt_nor, type = ResId.COLOR)
    public int text_nor_color;

    @Binding(id = R.color.down_err_nor, type = ResId.COLOR)
    public int text_err_color;

    @Binding(id = R.color.down_suc_nor, type = ResId.COLOR)
    public int text_suc_color;

    @Binding(id = R.dimen.sp_24, type = ResId.DIMEN)
    public int font_size_24;

    @Binding(id = R.dimen.sp_16, type = ResId.DIMEN)
    public int font_size_16;

    @Binding(id = R.id.download_progress_bar)
    public CircularProgressBar progress_bar;

    @Binding(id = R.id.download_progress_value)
    public TextView progress_value;

    @Binding(id = R.id.download_text_tips, i18n_prop = I18nProperty.DOWNLOAD_NORMAL_TIPS)
    public TextView download_text_tips;

    @Binding(id = R.id.download_close_tips, i18n_prop = I18nProperty.DOWNLOAD_CLOSE_TIPS)
    public TextView download_close_tips;

    @Binding(id = R.id.download_close_btn)
    public TextView download_close_btn;

    public void init(){
        initProperties();
        download_close_btn.setOnFocusChangeListener((v,f)->{
            download_close_tips.setVisibility(f?View.VISIBLE:View.GONE);
        });

    }

    public void setTextTips(int state, String text){
        // Negative states use the error colour, 9 uses the success colour and any other value uses
        // the normal colour. A null text shows as empty.
        download_text_tips.setTextColor(state < 0 ? text_err_color : (state == 9 ? text_suc_color : text_nor_color));
        download_text_tips.setText(text == null ? "" : text);
    }

    public void setProgress(long total, long current){
        if(current > 0 && total > 0){
            // The percent is rounded up and capped at 100. For example, 1 of 3 gives ceil(33.3) =
            // 34, and 5 of 4 gives 125, capped to 100.
            int progress = Math.min(100, (int)Math.ceil(current * 1.0 / total * 100));
            progress_bar.setProgressMax(total);
            progress_bar.setProgress(current);
            setProgressValue(progress);
        }else if(current == 0 && total == 0){
            progress_bar.setProgress(0f);
            setProgressValue(0);
        }
    }


    /**
     * The digits are drawn white at font_size_24 and the trailing percent sign white at
     * font_size_16. For "34%", the spans cover characters 0 to 2 and 2 to 3.
     */
    private void setProgressValue(int progress){
        String value = String.format("%d%%", progress);
        SpannableString text = new SpannableString(value);
        text.setSpan(new ForegroundColorSpan(color_white), 0, value.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(font_size_24), 0, value.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new ForegroundColorSpan(color_white), value.length()-1, value.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(font_size_16), value.length()-1, value.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        progress_value.setText(text);
    }
}
