/*
 * Single-method callback that receives the Result<D> of an API request.
 */
package org.quatetix.tv.player.api;

import org.quatetix.tv.support.type.Result;

public interface ApiCallback<D> {
    
    public void doWith(Result<D> result);
}
