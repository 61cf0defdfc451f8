/*
 * Runs a step-by-step text entry screen that is driven by an on-screen keyboard and a remote's
 * direction keys. Subclasses supply the steps and check each submitted value. onCreateInternal
 * loads the layout, builds a row of domain shortcut keys and calls init, which resets to the first
 * step and wires focus moves between the keyboard grid, the domain row, the next button and the
 * back button. Keys pressed on the grid or the domain row go through onInput, which edits the text
 * or calls onNext. onNext hands the trimmed value to onStep and, on success, either shows the next
 * step or calls onDone.
 */
package org.quatetix.tv.player.activity.support;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.binding.PasswordBinding;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.Layouts;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public abstract class UserManager extends TVCompatActivity {
    private PasswordBinding mBinding;
    /**
     * Index passed to getStep for the step on screen; init resets it to 0 and only a successful
     * onStep callback in onNext advances it.
     */
    private int             mStepIndex = 0;

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password);
        mBinding = Bindings.init(this, new PasswordBinding());
        Views.resizeFrom(mBinding.number_1, mBinding.keyboard_grid);
        buildFastInputDomains();
        init();
        // Runs after init has registered the key handlers, so the navigator already has the grid,
        // domain row and buttons to route focus between.
        mKeyNavigator.requestFocus(getCurrentFocus(), null);
    }

    private void init() {
        mStepIndex = 0;
        mBinding.line.setMax(100);
        mBinding.setAllSteps(getSteps());
        mBinding.setStep(getStep(0));
        mBinding.setAccount(getAccount());
        registerKeyHandlers();
    }

    private void buildFastInputDomains() {
        int gap = getResources().getDimensionPixelSize(R.dimen.dp_8);
        Setting setting = ApiContext.getInstance().getSetting();
        String emailSuffix = setting == null ? null : setting.getFast_email_suffix();
        // The server setting is offered to Strs.one first and the built-in comma-separated list
        // second; Lists.split then yields one shortcut key per entry.
        String domains = Strs.one(emailSuffix, ".com,@netzero.net,@comcast.net,@warwick.net,@cs.com,@gmail.com,@hotmail.com");
        Layouts.addChild(mBinding.fast_input_domain, Lists.split(domains), gap, (position, domain) -> {
            // Each domain is a TextView, so onInput treats it like any other key and appends its
            // whole text to the input.
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.fast_input_domain_item, null);
            item.setText(domain);
            return item;
        });
    }

    public abstract List<Step> getSteps();

    public abstract Step getStep(int index);

    public String getAccount() {
        User user = ApiContext.getInstance().getUser();
        // Gives an empty string when ApiContext holds no user.
        return user == null ? "" : user.getRegid();
    }

    public void setErrTips(String errTips) {
        mBinding.setErrTips(errTips);
    }

    public abstract void onStep(Step step, Callback<Boolean> callback);

    public abstract void onDone();


    private void onNext() {
        mBinding.cleanErrTips();
        Step step = getStep(mStepIndex);
        String value = mBinding.input_value.getText().toString();
        // Blank input stops here and shows the step's requiredText, so onStep never receives an
        // empty value.
        if (Strs.isBlank(value)) {
            mBinding.setErrTips(step.requiredText);
            return;
        }
        step.value = value.trim();
        // The result may arrive later; false leaves mStepIndex and the shown step unchanged so the
        // user can edit and retry.
        onStep(step, (isOK) -> {
            if (isOK) {
                // Tests the step's own i field, not mStepIndex; the step with i equal to 2 ends
                // the flow through onDone instead of fetching another step.
                if (step.i == 2) {
                    onDone();
                } else {
                    Step nextStep = getStep(++mStepIndex);
                    mBinding.setStep(nextStep);
                }
            }
        });
    }

    private void onInput(View v) {
        if (!(v instanceof TextView)) {
            return;
        }
        mBinding.cleanErrTips();
        TextView keyItem = (TextView) v;
        // A null key text becomes "", so appendInput never gets null.
        CharSequence value = keyItem.getText() == null ? "" : keyItem.getText();
        // Special keys are matched by identity; any other TextView, including the domain shortcut
        // items, is typed as text.
        if (mBinding.key_next == v) {
            onNext();
        } else if (mBinding.key_delete == v) {
            mBinding.deleteInput();
        } else if (mBinding.key_cap_shift == v) {
            Views.shiftCaps(mBinding.keyboard_grid, mBinding.key_cap_shift, mBinding.font_caps_1, mBinding.font_caps_2);
        } else {
            mBinding.appendInput(value);
        }
    }

    protected void registerKeyHandlers() {
        // Up moves run keyboard grid, then domain row, then next button, then back button; left
        // from the next button also reaches the back button.
        KeyHandler leftExit = mKeyNavigator.handle(mBinding.back_btn).onEnter((v, event, keyHandler) -> onExit());
        KeyHandler nextTop = mKeyNavigator.handle(mBinding.next_step_btn)
                                          .up(true, leftExit)
                                          .left(false, leftExit)
                                          .onBack((v, event, keyHandler) -> mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event))
                                          .onEnter((v, event, keyHandler) -> Trys.run(this::onNext));

        KeyHandler fastInputTop = mKeyNavigator.handle(mBinding.fast_input_domain)
                                               .up(true, nextTop)
                                               .onEnter((v, event, keyHandler) -> onInput(v));

        KeyHandler keyboard = mKeyNavigator.handle(mBinding.keyboard_grid)
                                           .up(true, fastInputTop)
                                           .onBack((v, event, keyHandler) -> Trys.ifElse(mBinding.isEmptyInput(), () -> onExit(), () -> mBinding.deleteInput()))
                                           .onEnter((v, event, keyHandler) -> onInput(v));
        // Key events that no focused view claims fall to the keyboard grid's handler.
        mKeyNavigator.setDefaultHandlerSelector((event) -> keyboard);
    }

    public static class Step {
        public int    i;
        public int    type;
        public String name;
        public String desc;
        public String value;
        public String hint;
        public String requiredText;

        /**
         * The localized texts are read once, here, when the step is built.
         */
        public Step(int index, int type, I18nProperty name, I18nProperty desc, String value, I18nProperty hint, I18nProperty requiredText) {
            this(index, type, name.getValue(), desc.getValue(), value, hint.getValue(), requiredText.getValue());
        }

        public Step(int index, int type, String name, String desc, String value, String hint, String requiredText) {
            this.i = index;
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.value = value;
            this.hint = hint;
            this.requiredText = requiredText;
        }
    }
}
