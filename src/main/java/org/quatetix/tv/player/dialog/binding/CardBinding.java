/*
 * Drives the card lookup dialog: it forwards digit and delete keys to the code input and shows one
 * Tvcode from a result list with navigation arrows, a position subtitle and a stacked-card look.
 * setCardInfo is the entry point for results. It fills balance, expiry and number for the entry at
 * pos, then passes the same total to setCardSubtile and setResultCount so arrows, subtitle and
 * card views agree. Error tips switch between VISIBLE and INVISIBLE, so the tip area keeps its
 * space when hidden.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Dates;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.TextInputView;

public class CardBinding extends ViewBinding {

    @Binding(id = R.color.selected, type = ResId.COLOR)
    public int color_selected;

    @Binding(id = R.id.code_input)
    public TextInputView code_input;

    @Binding(id = R.id.num_keyboard)
    public GridLayout keyboard;

    @Binding(id = R.id.key_delete)
    public TextView key_delete;

    @Binding(id = R.id.key_search)
    public TextView key_search;

    @Binding(id = R.id.input_clear)
    public TextView input_clear;

    @Binding(i18n_prop = I18nProperty.DIALOG_CARD_EMPTY, id = R.id.card_info_empty)
    public TextView card_info_empty;

    @Binding(i18n_prop = I18nProperty.DIALOG_CARD_EMPTY, id = R.id.card_info_fore)
    public ConstraintLayout card_info_fore;

    @Binding(i18n_prop = I18nProperty.DIALOG_CARD_EMPTY, id = R.id.card_info_back)
    public TextView card_info_back;

    @Binding(id = R.id.card_bal)
    public TextView card_bal;

    @Binding(id = R.id.card_pwd)
    public TextView card_pwd;

    @Binding(id = R.id.card_expire_tips)
    public TextView card_expire_tips;

    @Binding(id = R.id.card_use_tag , i18n_prop = I18nProperty.DIALOG_CARD_USE)
    public TextView card_use_tag;

    @Binding(id = R.id.error_tips , i18n_prop = I18nProperty.DIALOG_CARD_ERROR)
    public TextView error_tips;

    @Binding(id = R.id.left_nav)
    public TextView left_nav;

    @Binding(id = R.id.right_nav)
    public TextView right_nav;

    @Binding(id = R.id.card_subtitle, i18n_prop = I18nProperty.DIALOG_CARD_SUBTITLE)
    public TextView card_subtitle;

    @Binding(id = R.id.back_tips, i18n_prop = I18nProperty.BACK_KEY_CLOSE_TIP)
    public TextView back_tips;

    @Binding(id = R.id.title, i18n_prop = I18nProperty.DIALOG_CARD_TITLE)
    public TextView title;

    public void deleteCodeChar(){
        code_input.deleteValue();
    }

    public void appendCodeChar(char ch){
        code_input.appendValue(Character.toString(ch));
    }

    /**
     * When data is non-empty, pos must be a valid index into it; it is not clamped. A null list
     * counts as zero results, which hides the arrows and shows the empty view.
     */
    public void setCardInfo(List<Tvcode> data, int pos){

        int total = data == null ? 0 : data.size();

        // 左右两边导航键
        left_nav.setVisibility(total > 1 ? View.VISIBLE : View.INVISIBLE);
        right_nav.setVisibility(total > 1 ? View.VISIBLE : View.INVISIBLE);

        if(total > 0){
            // 重新设置卡的余额信息
            Tvcode code = data.get(pos);
            card_bal.setText(Yuan.toYunString(code.getAmt())+ "TC");
            card_expire_tips.setText(Dates.fmtMillis(code.getExpts()));
            card_pwd.setText("No. "+Strs.fmtCardNo(Long.toString(code.getCode()), false));
        }

        setCardSubtile(total, pos);
        setResultCount(total);
    }

    /**
     * No results, or a template without %d, show the plain subtitle. One result formats the
     * template with 1. Several results replace %d with "pos+1/total" and colour that fragment.
     */
    public void setCardSubtile(int total, int pos){

        if(total <= 0){
            card_subtitle.setText(I18nProperty.DIALOG_CARD_SUBTITLE.getValue());
            return;
        }


        String subTitle = I18nProperty.DIALOG_CARD_NUMBER_SUBTITLE.getValue();
        int index = subTitle.indexOf("%d");

        if(index == -1){
            card_subtitle.setText(I18nProperty.DIALOG_CARD_SUBTITLE.getValue());
        }else if(total == 1){
            // String.format is used here, so the template must be a valid format string. The %d
            // becomes the single character 1 at index, which is why the span is one character
            // wide.
            SpannableString text = new SpannableString(String.format(subTitle, 1));
            text.setSpan(new ForegroundColorSpan(color_selected), index, index + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            card_subtitle.setText(text);
        }else {
            // Example: pos 0 of 3 gives "1/3". With the template "Card %d", index is 5, so
            // characters 5 to 7 of "Card 1/3" are coloured.
            String _pos = String.format("%d/%d", pos + 1, total);

            SpannableString text = new SpannableString(subTitle.substring(0, index) + _pos + subTitle.substring(index + 2));

            text.setSpan(new ForegroundColorSpan(color_selected), index, index + _pos.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            card_subtitle.setText(text);
        }

    }

    /**
     * With several results a back card shows behind the front card, one result shows only the
     * front card, and zero shows the empty text. A negative total matches no branch and leaves
     * visibility unchanged.
     */
    public void setResultCount(int total){
        if(total == 0){
            card_info_empty.setVisibility(View.VISIBLE);
            card_info_back.setVisibility(View.GONE);
            card_info_fore.setVisibility(View.GONE);
        }else if(total == 1){
            card_info_empty.setVisibility(View.GONE);
            card_info_back.setVisibility(View.GONE);
            card_info_fore.setVisibility(View.VISIBLE);
        }else if(total > 1){
            card_info_empty.setVisibility(View.GONE);
            card_info_back.setVisibility(View.VISIBLE);
            card_info_fore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when error_tips is null.
     */
    public void setErrTips(String tips){
        if(null != error_tips){
            error_tips.setText(tips);
            error_tips.setVisibility(View.VISIBLE);
        }
    }

    public void cleanErrTips(){
        if(null != error_tips){
            // INVISIBLE keeps the tip's space, so hiding it does not shift the views around it.
            error_tips.setVisibility(View.INVISIBLE);
        }
    }
}
