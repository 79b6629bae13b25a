/*
 * Callback pair that reports success, or failure with a message.
 */
package com.tallevan.sehatkahani.entities.interfaces;

public interface CallResponseListener
{
    public void onCallResponseSuccess();

    public void onCallResponseFail(String message);
}
