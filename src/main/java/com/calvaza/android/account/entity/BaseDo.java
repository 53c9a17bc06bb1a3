package com.calvaza.android.account.entity;

import com.calvaza.android.web.response.BaseResponse;

/** Reply to authenticate (request 1) and logout (request 33), as read from the raw reply text. */
public class BaseDo extends BaseResponse {
}
