package com.ixtavan.commons.validation;

import com.ixtavan.commons.authentication.BaseResponse;

public interface TicketValidator {

    /**
     * 校验ticket接口，返回结果
     * @param ticket ticket串
     * @param service 目标地址
     * @throws TicketValidationException
     */
    BaseResponse validate(final String ticket, final String service) throws TicketValidationException;
}
