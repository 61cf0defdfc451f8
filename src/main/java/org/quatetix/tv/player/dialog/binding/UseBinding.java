/*
 * Drives a code-entry dialog. Digits typed on an on-screen grid keypad fill input_numbers in
 * groups of four, and the twelfth digit triggers a QRY_TVCODE lookup whose result is stored on
 * UseParam through setQueryCode. The confirm and save buttons read that stored code, ask for
 * confirmation, then call USE_TVCODE or SAVE_TVCODE. A successful result is stored on UseParam and
 * passed to ApiContext, and STATUS is then polled while the user carries the
 * PENDING_MEMBER_EXPIRE_DATE flag, with a rotating icon shown meanwhile. The dialog's pending flag
 * is set before confirmation and cleared on the reply; back and confirm actions only toast while
 * it is set.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiModel;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.UseParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Status;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.support.GridLayoutKeyHandler;
import org.quatetix.tv.player.utils.DialogParams;
import org.quatetix.tv.player.utils.Dialogs;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.KeyNavigator;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.enums.UserFlag;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class UseBinding extends ViewBinding {
    /**
     * Prefix for the log line written on each expiry poll.
     */
    private final static String TAG = "【Use.Extend】";
    /**
     * String resources loaded by the binding. font_delete's first character identifies the delete
     * key, font_tip_info and font_err_info prefix the tip and error lines, and font_vip and
     * font_balance are returned as card icons.
     */
    @Binding(id = R.string.font_vip, type = ResId.STRING) public String font_vip;
    @Binding(id = R.string.font_delete, type = ResId.STRING) public String font_delete;
    @Binding(id = R.string.font_balance, type = ResId.STRING) public String font_balance;
    @Binding(id = R.string.font_tip_info, type = ResId.STRING) public String font_tip_info;
    @Binding(id = R.string.font_err_info, type = ResId.STRING) public String font_err_info;

    @Binding(id = R.id.left) public ConstraintLayout left_layout;
    @Binding(id = R.id.right) public ConstraintLayout right_layout;

    @Binding(id = R.id.num_keyboard) public GridLayout num_keyboard;
    @Binding(id = R.id.input_numbers) public EditText input_numbers;

    @Binding(i18n_prop = I18nProperty.DIALOG_RECHARGE_TITLE, id = R.id.title) public TextView title;
    @Binding(i18n_prop = I18nProperty.DIALOG_RECHARGE_INPUT_TIPS, id = R.id.input_tips) public TextView input_tips;
    @Binding(i18n_prop = I18nProperty.DIALOG_RECHARGE_LIST_TITLE, id = R.id.list_title) public TextView list_title;
    @Binding(id = R.id.err_tips) public TextView err_tips;
    @Binding(id = R.id.user_expire_sync) public View user_expire_sync;
    @Binding(id = R.id.pending_icon) public TextView pending_icon;
    @Binding(i18n_prop = I18nProperty.PENDING, id = R.id.pending_text) public TextView pending_text;
    @Binding(id = R.id.list) public RecyclerView list;

    @Binding(i18n_prop = I18nProperty.DIALOG_SAVE_CARD_BTN, id = R.id.save_btn) public TextView save_btn;
    @Binding(i18n_prop = I18nProperty.DIALOG_USE_CFRM_BTN, id = R.id.sure_btn) public TextView sure_btn;

    public void init() {
        setInputTips(I18nProperty.DIALOG_RECHARGE_INPUT_TIPS.getValue());
    }

    // Appends a digit, inserting a space after every group of four digits.
    public int addNumber(char ch) {
        int count = getInputCount();
        if (ch >= '0' && ch <= '9') {
            Editable t = input_numbers.getText();
            // The separator goes in before the fifth and ninth digits, so count 4 with '5' turns
            // "1234" into "1234 5". A non-digit leaves the text unchanged and returns the current
            // count.
            if (count != 0 && count % 4 == 0) t.append(' ');
            t.append(ch);
            count++;
        }
        return count;
    }

    /**
     * Counts only digits, so separator spaces never count toward the 12-digit limit; "1234 56"
     * gives 6.
     */
    public int getInputCount() {
        int c = 0;
        Editable t = input_numbers.getText();
        int len = t.length();
        for (int i = 0; i < len; i++) {
            char ch = t.charAt(i);
            if (Character.isDigit(ch)) c++;
        }
        return c;
    }

    /**
     * Joins the digits without separators, which is what onQuery sends; "1234 5678" gives
     * "12345678".
     */
    public String getInputValue() {
        StringBuilder v = new StringBuilder(32);
        Editable t = input_numbers.getText();
        int len = t.length();
        for (int i = 0; i < len; i++) {
            char ch = t.charAt(i);
            if (Character.isDigit(ch)) v.append(ch);
        }
        return v.toString();
    }

    // Removes trailing characters up to and including the last digit, then any separator left at
    // the end.
    public void deleteInput() {
        StringBuilder v = new StringBuilder(input_numbers.getText());
        // Each character is dropped before it is checked, so "1234 5" loses '5', and the space
        // left in front of it is trimmed afterwards, giving "1234". Empty text stays empty.
        for (int i = v.length() - 1; i >= 0; i--) {
            char ch = v.charAt(i);
            v.setLength(v.length() - 1);
            if (Character.isDigit(ch)) {
                break;
            }
        }
        while (v.length() > 0 && v.charAt(v.length() - 1) == ' ') v.setLength(v.length() - 1);
        input_numbers.setText(v.toString());
    }

    /**
     * Only 20, 21 and 22 count. Null returns false, so the == comparisons callers make after this
     * check only run on a non-null type.
     */
    public boolean isExtendMemberExpireType(Integer card_type) {
        return card_type != null && (card_type == 20 || card_type == 21 ||card_type == 22);
    }

    /**
     * Types 20, 21 and 22 get font_vip; every other type, including null, gets font_balance.
     */
    public String getCardTypeIcon(Integer card_type) {
        return isExtendMemberExpireType(card_type) ? font_vip : font_balance;
    }

    /**
     * Picks the confirmation title. Each extend type has its own template filled with the duration
     * text; every other type, including null, uses the CARD_TYPE_TITLE_10 template filled with the
     * amount from Yuan.toYunString.
     */
    public String getCardTypeTitle(Tvcode tvcode) {
        if (isExtendMemberExpireType(tvcode.getType())) {
            if(tvcode.getType()==20) {
                return Strs.formatHas(I18nProperty.CARD_TYPE_TITLE_20.getValue(), Strs.def(tvcode.getDur()));
            }else if(tvcode.getType()==21){
                return Strs.formatHas(I18nProperty.CARD_TYPE_TITLE_21.getValue(), Strs.def(tvcode.getDur()));
            }else {
                return Strs.formatHas(I18nProperty.CARD_TYPE_TITLE_22.getValue(), Strs.def(tvcode.getDur()));
            }
        } else {
            return Strs.formatHas(I18nProperty.CARD_TYPE_TITLE_10.getValue(), Yuan.toYunString(tvcode.getAmt()));
        }
    }

    /**
     * Restores the default prompt after the input changes.
     */
    public void resetInputTips() {
        setInputTips(I18nProperty.DIALOG_RECHARGE_INPUT_TIPS.getValue());
    }

    /**
     * Every tip line is the font_tip_info string, a space, then the message.
     */
    public void setInputTips(String inputTips) {
        input_tips.setText(Strs.def(font_tip_info) + " " + Strs.def(inputTips));
    }

    /**
     * Describes a found code: the title switches to the extend or balance heading, and the tip
     * uses the matching template with the duration or the formatted amount.
     */
    public void setInputTips(Tvcode tvcode) {
        if (isExtendMemberExpireType(tvcode.getType())) {
            title.setText(I18nProperty.DIALOG_RECHARGE_EXT_TITLE.getValue());
            if(tvcode.getType()==20){
                setInputTips(Strs.formatHas(I18nProperty.DIALOG_RECHARGE_EXTEND_DAYS_TIPS.getValue(), Strs.def(tvcode.getDur())));
            }else if(tvcode.getType()==21){
                setInputTips(Strs.formatHas(I18nProperty.DIALOG_RECHARGE_EXTEND_MONS_TIPS.getValue(), Strs.def(tvcode.getDur())));
            }else {
                setInputTips(Strs.formatHas(I18nProperty.DIALOG_RECHARGE_EXTEND_YEAR_TIPS.getValue(), Strs.def(tvcode.getDur())));
            }
        } else {
            title.setText(I18nProperty.DIALOG_RECHARGE_BAL_TITLE.getValue());
            setInputTips(Strs.formatHas(I18nProperty.DIALOG_RECHARGE_AMOUNT_CARD_TIPS.getValue(), Yuan.toYunString(tvcode.getAmt())));
        }
    }

    /**
     * Error text gets the font_err_info prefix and is made visible on every call.
     */
    public void setErrTips(String errorTips) {
        err_tips.setText(Strs.def(font_err_info) + " " + Strs.def(errorTips));
        err_tips.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the line's layout space, so the rest of the panel does not shift when errors
     * come and go.
     */
    public void clearErrTips() {
        err_tips.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires D-pad navigation between the keypad, the confirm and save buttons and the list, and
     * routes key events to the query, confirm and close actions.
     */
    public void registerHandlers(AbstractDialog<?> dialog, UseParam param, KeyNavigator navigator, EventHandler eventHandler) {
        try {
            // Enter on a keypad cell reads the first character of its label, which is either a
            // digit or the delete marker.
            GridLayoutKeyHandler inputHandler = (GridLayoutKeyHandler) navigator.handle(num_keyboard).onEnter((h, e, k) -> Trys.ok(() -> {
                if (h instanceof TextView) {
                    TextView t = (TextView) h;
                    // Blank cells are ignored before charAt(0), which would throw on empty text.
                    if(Strs.isBlank(t.getText())){
                        return;
                    }
                    char ch = t.getText().charAt(0);
                    if (ch >= '0' && ch <= '9') {
                        // Input stops at 12 digits. The digit that reaches 12 fires onQuery
                        // instead of resetting the tips; for example, the twelfth press on "1234
                        // 5678 901" sends the lookup.
                        if (getInputCount() < 12) {
                            int count = addNumber(ch);
                            if (count >= 12) {
                                onQuery(dialog, param);
                            } else {
                                resetInputTips();
                                clearErrTips();
                            }
                        }
                    } else if (ch == font_delete.charAt(0)) {
                        deleteInput();
                        resetInputTips();
                        clearErrTips();
                    }
                }
            })).onBack((h, e, k) -> Trys.ok(() -> {
                // Back deletes one digit at a time and closes the dialog, through the pending
                // check, only once the input is empty.
                if (getInputCount() == 0) {
                    safeBackClose(dialog);
                } else {
                    deleteInput();
                    resetInputTips();
                    clearErrTips();
                }
            }));
            // Up from the confirm button returns to the keypad, and up from the optional save
            // button goes to the confirm button. The query code is read when Enter is pressed, so
            // after a failed lookup it is null and nothing happens.
            KeyHandler buttonHandler = navigator.handle(sure_btn).up(true, inputHandler).onEnter((h, e, k) -> onConfirmUse(dialog, param, param.getQueryCode()));
            KeyHandler saveHandler = save_btn != null ? navigator.handle(save_btn).up(true, buttonHandler).onEnter((h, e, k) -> onConfirmSave(dialog, param, param.getQueryCode())) : null;
            // The list is given the keypad and button handlers for left navigation, and Enter
            // reports the focused row's child index to the EventHandler.
            navigator.handle(list).left(true, inputHandler, buttonHandler, saveHandler).onEnter((h, e, k) -> {
                int pos = Views.getChildIndex(h, list);
                eventHandler.onClickedChildAt(pos);
            });
            // Key events with no focused handler go to the keypad, and an unhandled back goes
            // through the same pending check as the keypad's back.
            navigator.setDefaultHandlerSelector(e -> inputHandler);
            navigator.setDefaultBack(() -> safeBackClose(dialog));
        } catch (Throwable ex) {
            ex.printStackTrace();
            XLog.e("registerHandlers: " + ex.getMessage());
        }
    }

    /**
     * While a request is pending, back only shows the PENDING toast, so the dialog is not closed
     * under an in-flight request.
     */
    private void safeBackClose(AbstractDialog dialog) {
        if (dialog.isPending()) {
            dialog.toast(I18nProperty.PENDING.getValue());
        } else {
            dialog.closeDialog(false);
        }
    }

    /**
     * Runs only with at least 12 digits. A failed reply clears the stored code, so confirm and
     * save then do nothing. A 404, or a message containing "not exist", shows the not-exists tip;
     * other failures go to the error line. A success with null data is also reported as not
     * existing.
     */
    public void onQuery(AbstractDialog<?> dialog, UseParam param) {
        clearErrTips();
        String s = Strs.trim(getInputValue());
        if (Strs.len(s) >= 12) {
            Map<String, String> query = ApiParams.create_qry_tvcode_params(s, param.getKind());
            dialog.requestServiceOnUiThread(Service.QRY_TVCODE, query, Tvcode.class, resp -> {
                if (resp.nok()) {
                    param.setQueryCode(null);
                    if (resp.getCode() == 404 || (Strs.isNotBlank(resp.getMsg()) && resp.getMsg().indexOf("not exist") != -1)) {
                        setInputTips(I18nProperty.DIALOG_RECHARGE_NOT_EXISTS.getValue());
                    } else {
                        setErrTips(resp.getMsg());
                    }
                } else {
                    Tvcode tvcode = resp.getData();
                    param.setQueryCode(tvcode);
                    if (tvcode != null) {
                        setInputTips(tvcode);
                    } else {
                        setInputTips(I18nProperty.DIALOG_RECHARGE_NOT_EXISTS.getValue());
                    }
                }
            });
        }
    }

    /**
     * Pending is set before the confirmation shows, so a second press meanwhile only toasts. The
     * confirm reply sets pending to its own value: cancel clears it at once, while accept keeps it
     * until the USE_TVCODE reply clears it.
     */
    public void onConfirmUse(AbstractDialog<?> dialog, UseParam param, Tvcode tvcode) {
        if (tvcode == null) return;
        if (dialog.isPending()) {
            dialog.toast(I18nProperty.PENDING.getValue());
            return;
        } else {
            dialog.setPending(true);
            clearErrTips();
        }
        ConfirmParam confirmParam = DialogParams.buildConfirmParam(getCardTypeTitle(tvcode), I18nProperty.DIALOG_RECHARGE_USE_CONFIRM.getValue(), false);
        Dialogs.confirm(dialog, dialog.getCurrentFocus(), confirmParam, resp -> {
            dialog.setPending(resp);
            if (resp) {
                Map<String, String> use = ApiParams.create_use_tvcode_params(tvcode);
                dialog.requestServiceOnUiThread(Service.USE_TVCODE, use, Tvcoin.class, resp2 -> {
                    dialog.setPending(false);
                    if (resp2.nok()) {
                        setErrTips(resp2.getMsg());
                    } else {
                        // On success the result is stored for the caller and handed to ApiContext.
                        // The dialog closes with a success toast only after the expiry poll ends,
                        // and that toast is shown whatever the poll reports.
                        Tvcoin tvcoin = resp2.getData();
                        param.setResult(tvcoin);
                        ApiContext.getInstance().use(tvcoin);
                        retryCheck_PENDING_MEMBER_EXPIRE_DATE(dialog, 1, 60, done ->
                                Dialogs.toastAndClose(dialog, DialogParams.buildSucToastParam(I18nProperty.SUCCESS.getValue()), true));
                    }
                });
            }
        });
    }

    /**
     * Same flow as onConfirmUse, but with the save confirmation text and SAVE_TVCODE; the result
     * and the expiry poll are handled the same way.
     */
    public void onConfirmSave(AbstractDialog<?> dialog, UseParam param, Tvcode tvcode) {
        if (tvcode == null) return;
        if (dialog.isPending()) {
            dialog.toast(I18nProperty.PENDING.getValue());
            return;
        } else {
            dialog.setPending(true);
            clearErrTips();
        }
        ConfirmParam confirmParam = DialogParams.buildConfirmParam(getCardTypeTitle(tvcode), I18nProperty.DIALOG_RECHARGE_SAVE_CONFIRM.getValue(), false);
        Dialogs.confirm(dialog, dialog.getCurrentFocus(), confirmParam, resp -> {
            dialog.setPending(resp);
            if (resp) {
                Map<String, String> save = ApiParams.create_save_tvcode_params(tvcode);
                dialog.requestServiceOnUiThread(Service.SAVE_TVCODE, save, Tvcoin.class, resp2 -> {
                    dialog.setPending(false);
                    if (resp2.nok()) {
                        setErrTips(resp2.getMsg());
                    } else {
                        Tvcoin tvcoin = resp2.getData();
                        param.setResult(tvcoin);
                        ApiContext.getInstance().use(tvcoin);
                        retryCheck_PENDING_MEMBER_EXPIRE_DATE(dialog, 1, 60, done ->
                                Dialogs.toastAndClose(dialog, DialogParams.buildSucToastParam(I18nProperty.SUCCESS.getValue()), true));
                    }
                });
            }
        });
    }

    // Polls the server every 3 seconds until the pending member expiry date is settled or retries run out.
    public void retryCheck_PENDING_MEMBER_EXPIRE_DATE(AbstractDialog<?> dialog, int retry, int maxRetries, Callback<Boolean> callback) {
        // With retry 1 and maxRetries 60, as the confirm flows pass them, up to 59 polls run, each
        // after a 3000 ms delay, about 177 seconds at most. Running out hides the sync indicator
        // and reports false.
        if (retry >= maxRetries) {
            showUserExpireSync(false);
            Trys.run(callback, false);
        } else {
            User user = ApiContext.getInstance().getUser();
            // Without the flag the callback fires at once: true when a user is cached, false when
            // none is.
            if (user != null && UserFlag.PENDING_MEMBER_EXPIRE_DATE.isInBits(user.getFlags())) {
                showUserExpireSync(true);
                MessageHandler.delay(3000L, () -> {
                    Service service = Service.STATUS;
                    Map<String, String> params = ApiParams.create_status_params("PENDING_MEMBER");
                    // A completed status stops polling. Anything else, including a failed reply
                    // whose data is null, schedules the next attempt with retry + 1.
                    ApiCallback<Status> apiCallback = resp -> {
                        Status status = resp.getData();
                        XLog.i("%s retry user expire date: ok: %b, retries: %d/%d, msg: %s, data: %s", TAG, resp.ok(), retry, maxRetries, resp.getMsg(), Strs.format(status));
                        if (status != null && status.isComplete()) {
                            Trys.run(() -> {
                                showUserExpireSync(false);
                                User u = ApiModel.parseUser0(status.getPayload());
                                // The parsed user replaces the cached one only when it has an id
                                // and a non-blank regid; the callback gets true either way.
                                if (u != null && u.getId() != null && Strs.isNotBlank(u.getRegid())) {
                                    ApiContext.getInstance().setUser(u);
                                }
                                Trys.run(callback, true);
                            });
                        } else {
                            retryCheck_PENDING_MEMBER_EXPIRE_DATE(dialog, retry + 1, maxRetries, callback);
                        }
                    };
                    dialog.requestServiceOnUiThread(service, params, Status.class, apiCallback);
                });
            } else {
                Trys.run(callback, user != null);
            }
        }
    }

    /**
     * Reads the state that showUserExpireSync keeps while polling runs.
     */
    public boolean isExpireSynchronizing() {
        return user_expire_sync != null && user_expire_sync.getVisibility() == View.VISIBLE;
    }

    public synchronized void showUserExpireSync(boolean show) {
        if (user_expire_sync == null || pending_icon == null) return;
        // The rotation loop starts only on a hidden-to-shown change, so repeated show calls do not
        // stack extra loops. Visibility is set to VISIBLE before the loop starts because the loop
        // checks it.
        boolean starts = user_expire_sync.getVisibility() != View.VISIBLE && show;
        Views.setVisible(show, user_expire_sync);
        if (starts) {
            user_expire_sync.setVisibility(View.VISIBLE);
            rotationUserExpireSync();
        }
    }

    private synchronized void rotationUserExpireSync() {
        // Each 200 ms tick adds 30 degrees and wraps to 0 at 360, so 330 becomes 0 and one turn
        // takes 12 ticks. Visibility is checked again each time, and the loop stops once the
        // indicator is hidden.
        if (user_expire_sync.getVisibility() == View.VISIBLE) {
            MessageHandler.delay(200, () -> {
                float origin = pending_icon.getRotation() + 30;
                float rotation = origin >= 360 ? 0 : origin;
                pending_icon.setRotation(rotation);
                rotationUserExpireSync();
            });
        }
    }

    /**
     * Receives Enter on a list row, with the row's child index from Views.getChildIndex.
     */
    public interface EventHandler {
        void onClickedChildAt(int pos);
    }
}
