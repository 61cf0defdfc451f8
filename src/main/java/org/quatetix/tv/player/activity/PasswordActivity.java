/*
 * A three-step password change: step 0 checks the old password with the VFY_PWD service, step 1
 * takes the new password, and step 2 checks that the confirmation matches before calling the
 * SET_PWD service with the old and new values. Each step reports success by invoking its callback
 * with true, and onDone opens the guide screen.
 */
package org.quatetix.tv.player.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.activity.support.UserManager;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 登陆密码修改界面
 *
 */
public class PasswordActivity extends UserManager {

	private static final String TAG = "【Password】";
	
	/**
	 * Built once per instance, and the list positions 0 to 2 match the i values that onStep
	 * branches on.
	 */
	private List<Step> mSteps = buildSteps();
	
	// 自定义步骤，输入类型 129 为文本密码输入
	private static List<Step> buildSteps() {
		List<Step> steps = new ArrayList<>();;
		steps.add(new Step(0, 129, I18nProperty.STEP1_LABEL, I18nProperty.STEP1_PASSWORD_DESC, "", 
				I18nProperty.STEP1_PASSWORD_HINT, I18nProperty.STEP1_PASSWORD_HINT));
		steps.add(new Step(1, 129, I18nProperty.STEP2_LABEL, I18nProperty.STEP2_PASSWORD_DESC, "", 
				I18nProperty.STEP2_PASSWORD_HINT, I18nProperty.STEP2_PASSWORD_HINT));
		steps.add(new Step(2, 129, I18nProperty.STEP3_LABEL, I18nProperty.STEP3_PASSWORD_DESC, "", 
				I18nProperty.STEP3_PASSWORD_HINT, I18nProperty.STEP3_PASSWORD_HINT));
		
		return steps;
	}
	
	@Override
	public String TAG() {
		return TAG;
	}

	@Override
	public List<Step> getSteps() {
		return mSteps;
	}

	@Override
	public Step getStep(int index) {
		// An index outside 0 to 2 throws IndexOutOfBoundsException.
		return mSteps.get(index);
	}

	@Override
	public void onDone() {
		navTo(GuideActivity.class);
		// Closes this screen after the guide screen is opened.
		finish();
	}

	@Override
	public void onStep(Step step, Callback<Boolean> callback) {
		if(step.i == 0) { // 验证旧密码
			vfyPassword(step.value, callback);
		}else if(step.i == 1) { // 输入新密码
			// The new password is not checked here; it is only compared in step 2.
			Trys.run(callback, true);
		}else if(step.i == 2) { // 再次确认新密码
			Step step1 = getStep(1);
			// On a mismatch, the error is shown and the callback is never invoked.
			if(!step1.value.equals(step.value)) {
				setErrTips(I18nProperty.INVALID_PASSWORDS_DIFFER.getValue());
				return;
			}
			
			setPassword(step.value, callback); // 请求[设置登陆密码]接口
		}
	}

	private void vfyPassword(String oldPwd, Callback<Boolean> callback) {
		String account = getAccount();
		// With no account, no request is sent and the callback stays uncalled.
		if(Strs.isBlank(account)) {
			setErrTips(I18nProperty.REQUIRED_INPUT_EMAIL_TIPS.getValue());
			return;
		}
		
		Map<String, String> params = ApiParams.create_vfy_pwd_params(account, oldPwd);
		requestServiceOnUiThread(Service.VFY_PWD, params, Boolean.class, result->{
			
			if(result.nok()) {
				setErrTips(result.getMsg());
				return;
			}

			// A null or false result means the old password is wrong.
			if(result.getData() != null && result.getData()) {
				Trys.run(callback, true);
				return;
			}
			
			setErrTips(I18nProperty.INVALID_PASSWORDS_WRONG.getValue());
		});
	}
	
	private void setPassword(String newPwd, Callback<Boolean> callback) {
		Step step0 = getStep(0);
		
		// The old password is read again from step 0.
		Map<String, String> params = ApiParams.create_set_pwd_params(getAccount(), step0.value, newPwd);
		requestServiceOnUiThread(Service.SET_PWD, params, Boolean.class, result->{
			if(result.nok()) {
				setErrTips(result.getMsg());
				return;
			}
			
			if(result.getData() != null && result.getData()) {
				Trys.run(callback, true);
				return;
			}
			
			setErrTips(I18nProperty.INVALID_PASSWORDS_RESET.getValue());
		});
	}
}
