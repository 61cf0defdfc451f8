/*
 * Binds the language settings dialog: a title, the current-language label and value, a
 * RecyclerView of languages, and paging controls. init only fills the current value.
 * resetCurrentValue can be called again to show the display name of ApiContext's default locale,
 * or an empty string when that locale is null.
 */
package org.quatetix.tv.player.dialog.binding;

import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.widget.TextIconView;

public class LangBinding extends ViewBinding {

    @Binding(id = R.dimen.dp_12, type = ResId.DIMEN)
    public int item_span_size;

    @Binding(id = R.id.title, i18n_prop = I18nProperty.HOME_SETTING_LANG_LABEL)
    public TextView title;

    @Binding(id = R.id.current_title, i18n_prop = I18nProperty.CURRENT_LANG_LABEL)
    public TextView current_title;

    @Binding(id = R.id.current_value)
    public TextView current_value;

    @Binding(id = R.id.lang_list)
    public RecyclerView lang_list;

    @Binding(id = R.id.paging_bar)
    public LinearLayoutCompat paging_bar;

    @Binding(id = R.id.page_num)
    public TextView page_num;

    @Binding(id = R.id.next_btn)
    public TextIconView next_btn;

    @Binding(id = R.id.prev_btn)
    public TextIconView prev_btn;

    /**
     * 初始化当前语言配置的描述
     */
    public void init(){
        resetCurrentValue();
    }

    public void resetCurrentValue(){
        Locale locale = ApiContext.getDefaultLocale();
        // getDisplayLanguage names the language in the default display locale. For example, a "zh"
        // locale shows as "Chinese" on an English-language device.
        current_value.setText(locale == null ? "" : locale.getDisplayLanguage());
    }

    public void setPageNum(int path, int total){
    }

}
