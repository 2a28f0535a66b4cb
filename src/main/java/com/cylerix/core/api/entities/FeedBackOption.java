package com.cylerix.core.api.entities;

/**
 * One entry of the feedback option list the server returns from /app/option.
 */
public class FeedBackOption {
}
