/*
 * Response type that adds no fields beyond its base class.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;

public class SuccessEmptyResponseSK extends BaseResponse {

    public SuccessEmptyResponseSK() {

    }

}
