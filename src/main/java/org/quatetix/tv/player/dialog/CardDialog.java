/*
 * Dialog for redeeming a TV card code. On open it loads the user's card list (LST_TVCODE) and
 * shows the first card; the prev and next buttons step mCardIndex through it. Digits typed on an
 * on-screen keyboard build a code, and once it has 12 or more characters a QRY_TVCODE lookup runs.
 * A card found by lookup is held in mQueryCard and takes precedence over the list card. Pressing
 * Enter on the card view sends USE_TVCODE for that card. On success the returned Tvcoin is stored
 * in param and the dialog closes with true.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.binding.CardBinding;
import org.quatetix.tv.player.dialog.param.CardParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.support.GridLayoutKeyHandler;
import org.quatetix.tv.player.support.TextViewKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class CardDialog extends AbstractDialog<CardParam> {
    private static final String TAG = "【Card】";

    private CardBinding mBinding = new CardBinding();

    /**
     * Cards from LST_TVCODE; stays null until the load succeeds.
     */
    private List<Tvcode> mCardList;
    /**
     * Position in mCardList of the list card shown; only used when no queried card is held.
     */
    private int mCardIndex = 0;
    /**
     * Card found by the last successful code lookup; cleared when the lookup fails or the input is
     * emptied.
     */
    private Tvcode mQueryCard = null;

    public CardDialog(Context context, CardParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_card, null);
        Views.resizeFrom(root.findViewById(R.id.number_1), root.findViewById(R.id.num_keyboard));
        return root;
    }

    @Override
    protected void onInitialize() {
        Bindings.init(this, mBinding);

        registerHandlers();

        MessageHandler.delay(1L, () ->
                mKeyNavigator.requestFocus(getCurrentFocus(), null));

        // Delayed 2 ms so the list request runs after the 1 ms focus request.
        MessageHandler.delay(2L, this::loadCardList);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
    }

    private Tvcode getCardAt(int index) {
        // Returns null for a missing list or an out-of-range index; prev and next rely on this to
        // stop at the ends. With 3 cards at index 2, next asks for index 3, gets null, and the
        // index stays 2.
        return mCardList != null && index >= 0 && index < mCardList.size() ? mCardList.get(index) : null;
    }

    private void loadCardList() {
        mBinding.cleanErrTips();
        Map<String, String> argsMap = ApiParams.create_lst_tvcode_params(null, null);

        requestServiceOnUiThread(Service.LST_TVCODE, argsMap, (Result<List<Tvcode>> resp) -> {
            XLog.d("%s loaded card list: ok: %b(%d), msg: %s",
                    TAG(), resp.ok(), resp.getCode(), resp.getMsg());
            // A failed load leaves mCardList null and shows nothing, so useCardCode then reports
            // no card unless a lookup has succeeded.
            if (resp.ok()) {
                mCardList = resp.getData();
                mBinding.setCardInfo(mCardList, 0);
            }
        });
    }

    private void queryCardCode() {
        mBinding.cleanErrTips();
        String code = mBinding.code_input.getValue();
        // Codes are checked locally first: blank or shorter than 12 characters is rejected with a
        // message and never sent.
        if (Strs.isBlank(code)) {
            mBinding.setErrTips(I18nProperty.DIALOG_CARD_CODE_REQUIRED.getValue());
            return;
        } else if (code.length() < 12) {
            mBinding.setErrTips(I18nProperty.DIALOG_CARD_CODE_CHARS.getValue());
            return;
        }

        Map<String, String> argsMap = ApiParams.create_qry_tvcode_params(code, null);

        requestServiceOnUiThread(Service.QRY_TVCODE, argsMap, Tvcode.class, resp -> {
            XLog.d("%s query card: ok: %b(%d), msg: %s",
                    TAG(), resp.ok(), resp.getCode(), resp.getMsg());
            // A failed lookup clears the display and mQueryCard, so a later use falls back to the
            // list card at mCardIndex.
            if (resp.nok()) {
                mBinding.setErrTips(resp.getMsg());
                mQueryCard = null;
                mBinding.setCardInfo(null, 0);
            } else {
                Tvcode card = resp.getData();
                mQueryCard = card;
                // An ok response without data leaves mQueryCard null and the display unchanged.
                if (card != null) {
                    mBinding.setCardInfo(Lists.of(card), 0);
                }
            }
        });
    }

    /**
     * Runs after every edit to the input. Each edit that leaves 12 or more characters starts a new
     * lookup (typing the 12th and then the 13th digit queries twice). Emptying the input restores
     * the list view at its first card, and lengths 1 to 11 only clear the error text.
     */
    private void onInputChanged() {
        mBinding.cleanErrTips();
        int len = mBinding.code_input.getValue().length();
        if (len >= 12) {
            queryCardCode();
        } else if (len == 0) {
            mQueryCard = null;
            mCardIndex = 0;
            mBinding.setCardInfo(mCardList, 0);
        }
    }

    private void useCardCode() {
        mBinding.cleanErrTips();
        // A queried card wins; otherwise the list card currently shown is used.
        Tvcode useCard = mQueryCard;
        if (useCard == null) {
            useCard = getCardAt(mCardIndex);
        }
        if (useCard == null) {
            mBinding.setErrTips(I18nProperty.DIALOG_CARD_NO_CARD.getValue());
            return;
        }

        Map<String, String> argsMap = ApiParams.create_use_tvcode_params(useCard);

        requestServiceOnUiThread(Service.USE_TVCODE, argsMap, Tvcoin.class, resp -> {
            if (resp.nok()) {
                mBinding.setErrTips(resp.getMsg());
            } else {
                Tvcoin tvcoin = resp.getData();
                // The coin result is stored in param before closing so the caller can read it when
                // the dialog returns true.
                param.result(tvcoin);
                closeDialog(true);
            }
        });
    }

    private void registerHandlers() {
        {   // input delete
            TextViewKeyHandler deleteInputHandler =
                    (TextViewKeyHandler) mKeyNavigator
                            .handle(mBinding.input_clear)
                            .onBack((v, e, kh) -> {
                                // Back on the clear button returns focus to the keyboard instead
                                // of closing.
                                mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard, e);
                            })
                            .onEnter((v, e, kh) -> {
                                Trys.ok(() -> {
                                    // Clearing empties the input; onInputChanged then sees length
                                    // 0 and restores the card list.
                                    mBinding.code_input.setValue("");
                                    onInputChanged();
                                });
                            });

            // prev
            TextViewKeyHandler prevHandler = (TextViewKeyHandler)
                    mKeyNavigator
                            .handle(mBinding.left_nav)
                            .up(true, deleteInputHandler)
                            .onEnter((v, e, kh) -> {
                                // Steps back only if a card exists at the previous index; at index
                                // 0 nothing changes.
                                if (getCardAt(mCardIndex - 1) != null) {
                                    mCardIndex--;
                                    mBinding.setCardInfo(mCardList, mCardIndex);
                                }
                            });

            // next
            TextViewKeyHandler nextHandler = (TextViewKeyHandler)
                    mKeyNavigator
                            .handle(mBinding.right_nav)
                            .up(true, deleteInputHandler)
                            .left(true, prevHandler)
                            .onEnter((v, e, kh) -> {
                                if (getCardAt(mCardIndex + 1) != null) {
                                    mCardIndex++;
                                    mBinding.setCardInfo(mCardList, mCardIndex);
                                }
                            });

            // Up from the card view goes to the next or prev button; Enter redeems the card.
            KeyHandler cardItemFocusHandler = mKeyNavigator
                    .handle(mBinding.card_info_fore)
                    .up(true, nextHandler, prevHandler)
                    .onEnter((v, e, kh) -> useCardCode());

            // The keyboard's left neighbours are given as several candidate handlers: clear, prev,
            // next and the card view.
            GridLayoutKeyHandler keyboardHandler = (GridLayoutKeyHandler) mKeyNavigator
                    .handle(mBinding.keyboard)
                    .left(true, deleteInputHandler, prevHandler, nextHandler, cardItemFocusHandler)
                    .onBack((v, e, kh) -> {
                        // Back on the keyboard deletes one character while the input has text, and
                        // closes the dialog only when the input is empty.
                        Trys.ifElse(mBinding.code_input.getText().length() > 0,
                                () -> {
                                    mBinding.deleteCodeChar();
                                    onInputChanged();
                                }, () -> {
                                    closeDialog(false);
                                });
                    })
                    .onEnter((v, e, kh) -> {
                        Trys.ok(() -> {
                            if (v instanceof TextView) {
                                char c = ((TextView) v).getText().charAt(0);
                                // The delete and search keys are matched by view identity before
                                // the digit check, so their labels never reach appendCodeChar.
                                if (v == mBinding.key_delete) {
                                    mBinding.deleteCodeChar();
                                    onInputChanged();
                                } else if (v == mBinding.key_search) {
                                    queryCardCode();
                                } else if (c >= '0' && c <= '9') {
                                    mBinding.appendCodeChar(c);
                                    onInputChanged();
                                }
                            }
                        });
                    });

            // Unhandled key events default to the keyboard handler.
            mKeyNavigator.setDefaultHandlerSelector(e -> keyboardHandler);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
