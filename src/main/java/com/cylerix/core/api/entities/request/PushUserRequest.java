package com.cylerix.core.api.entities.request;

/**
 * Request body of /push/push_user.
 */
public class PushUserRequest {
}
