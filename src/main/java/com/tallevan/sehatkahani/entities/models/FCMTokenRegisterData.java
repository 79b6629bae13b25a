/*
 * Response holder with a single private message field and no accessors.
 */
package com.tallevan.sehatkahani.entities.models;

public class FCMTokenRegisterData
{
    private String message;
}
