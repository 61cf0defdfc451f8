/*
 * Exposes a host's Context, view lookup, current focus and service requests with a typed callback
 * to helpers such as StreamDataLoader; one request overload also takes the result class.
 */
package org.quatetix.tv.player.utils;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.enums.Service;

public interface WindowContext {

    Context getContext();

    <T extends View> T findViewById(int id);

    View getCurrentFocus();

    <D> void requestServiceOnUiThread(Service service, Map<String, String> params, ApiCallback<D> callback);

    <D> void requestServiceOnUiThread(Service service, Map<String, String> params, Class<D> clazz, ApiCallback<D> callback);

}
