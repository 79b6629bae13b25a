/*
 * Submits an ActivityPhysicalSocialInput with an id and token, reporting completion through a
 * CompletionListener.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.ActivityPhysicalSocialInput;

public interface ActivityPhysicalSocialListener {
    void submitActivityPhysicalSocial(ActivityPhysicalSocialInput input, String id, String token, CompletionListener completionListener);
}
