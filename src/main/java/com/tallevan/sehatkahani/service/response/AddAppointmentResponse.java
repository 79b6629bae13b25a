/*
 * Adds no fields to BaseResponse; it gives the appointment booking call its own response type.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;

public class AddAppointmentResponse extends BaseResponse {
}
