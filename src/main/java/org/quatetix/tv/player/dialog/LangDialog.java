/*
 * Lets the user pick a display language from a paged list. onInitialize binds the views, builds
 * the adapter and registers two key handlers on mKeyNavigator. The first handles the paging bar's
 * previous and next buttons. The second handles the language list, and every key is routed to it
 * by default; it forwards Enter to the adapter and refreshes the page number as the selection
 * moves. close stores the chosen Locale as the param's result and then closes the dialog.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.util.Locale;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.adapter.LangListAdapter;
import org.quatetix.tv.player.dialog.binding.LangBinding;
import org.quatetix.tv.player.dialog.param.LangParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.support.RecyclerViewKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.utils.Trys;

/**
 * 提示信息: 多语言选择
 * <p>
 */
public class LangDialog extends AbstractDialog<LangParam> {

    private final static String TAG = "【Lang】";

    private LangBinding mBinding = new LangBinding();
    private LangListAdapter mLangListAdapter;

    public LangDialog(Context context, LangParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {

        return getLayoutInflater().inflate(R.layout.dialog_lang, null);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {

        View focus = getCurrentFocus();
        return mKeyNavigator.dispatchKeyEvent(event, focus);
    }

    @Override
    protected void onInitialize() {

        Bindings.init(this, mBinding);
        mBinding.init();
        mLangListAdapter = new LangListAdapter(this, mBinding);
        mLangListAdapter.init();

        this.registerHandlers();
        MessageHandler.delay(1, () -> {
            mKeyNavigator.requestFocus(getCurrentFocus(), null);
        });
    }

    private void registerHandlers() {

        // 分页按键
        KeyHandler pagingBarFirstKeyHandler = mKeyNavigator.handle(mBinding.paging_bar)
                .onEnter((f, e, h) -> {
                    // Enter on the paging bar is told apart by the focused view's id; other ids in
                    // the bar do nothing.
                    if (f.getId() == R.id.next_btn) {
                        mLangListAdapter.nextPage();
                    }
                    // 上一页
                    else if (f.getId() == R.id.prev_btn) {
                        mLangListAdapter.prevPage();
                    }
                });

        // Up from the list leads to the paging bar handler; the cast relies on handle returning a
        // RecyclerViewKeyHandler for the list view.
        RecyclerViewKeyHandler langListFirstKeyHandler = (RecyclerViewKeyHandler) mKeyNavigator.handle(mBinding.lang_list)
                .up(true, pagingBarFirstKeyHandler)
                .onEnter((f, e, h) -> Trys.ok(() -> {
                    mLangListAdapter.onItemClicked(f);
                }));

        // Keeps the shown page number in step with the item the selection moved to.
        langListFirstKeyHandler.setOnMovedItem(() -> mLangListAdapter.setPageNum());

        // The selector ignores the key and always returns the list handler.
        mKeyNavigator.setDefaultHandlerSelector(k -> langListFirstKeyHandler);
    }

    public void close(boolean isConfirmed, Locale locale) {

        // The locale is set before closeDialog runs, and it is stored even when isConfirmed is
        // false.
        param.setResult(locale);
        closeDialog(isConfirmed);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
