/*
 * Entry screen offering login and, when the server setting allows it, registration. init shows the
 * register entry only when ApiContext returns a setting whose flags lack DISABLE_REGISTER;
 * otherwise that entry keeps the visibility from the layout. A vertical ComposeKeyHandler over the
 * two entries opens LoginActivity or RegisterActivity on Enter, acts as the default handler, and
 * Back calls onExit.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.View;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.binding.GuideBinding;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.support.ComposeKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.support.enums.SettingFlag;
import org.quatetix.tv.support.type.Orientation;

public class GuideActivity extends TVCompatActivity {
    private static final String TAG = "【Guide】";

    private GuideBinding mBinding;

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        mBinding = Bindings.init(this, new GuideBinding());

        init();
        mKeyNavigator.requestFocus(getCurrentFocus(), null);
    }

    private void init() {
        Setting setting = ApiContext.getInstance().getSetting();
        if(setting != null) {
            if(!SettingFlag.DISABLE_REGISTER.isInBits(setting.getFlags())) {
                mBinding.guide_register.setVisibility(View.VISIBLE);
            }
        }
        registerKeyHandlers();
    }

    private void registerKeyHandlers() {
        ComposeKeyHandler login_compose = (ComposeKeyHandler) mKeyNavigator.add(new ComposeKeyHandler(Orientation.VERTICAL,
                        mBinding.guide_login, mBinding.guide_register))
                .onEnter((target, event, promise) -> {
                    // Targets are compared by reference with the bound views, so any other target
                    // ignores Enter.
                    if(target == mBinding.guide_login) {
                        navTo(LoginActivity.class);
                    } else if(target == mBinding.guide_register) {
                        navTo(RegisterActivity.class);
                    }
                });

        mKeyNavigator.setDefaultHandlerSelector(key_event -> login_compose);
        mKeyNavigator.setDefaultBack(this::onExit);
    }
}
