package com.cylerix.core.api.entities.request;

/**
 * Request body of /push/clear_red_dot.
 */
public class ClearRedDotRequest {
}
