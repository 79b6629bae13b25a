/*
 * Plain success response that adds nothing to its base class.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;

public class SuccessResponse extends BaseResponse {

    public SuccessResponse(){

    }
}
