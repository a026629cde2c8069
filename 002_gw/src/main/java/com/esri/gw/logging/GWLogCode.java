/*
 * Log codes, each paired with a MessageFormat pattern. params renders a code as its name, a colon
 * and the filled pattern.
 */
package com.esri.gw.logging;

import java.text.MessageFormat;

/** The codes that the web app logs, each with its message. */
public enum GWLogCode {
    UNABLE_TO_CLEAR_CACHE("Unable to clear the cache: {0}"),
    ENTITLEMENTS_SCHEDULER_CANNOT_BE_CONFIGURED("The entitlements task can't be scheduled: {0}"),
    FAILED_TO_REGISTER_ACCOUNT_EXCEEDED_LICENSE("Can't register {0} ({1}): the licence has no room for the user."),
    FAILED_TO_SIGN_IN_MEMBER_EXCEEDED_LICENSE("Can't sign in: the licence has no room for the users of {0}."),
    FAILED_TO_APPLY_SCHEDULED_ENTITLEMENTS("Failed to apply the scheduled entitlements: {0}"),
    ENTITLEMENTS_EFFECTIVE_WERE_SUCCESSFULLY_APPLIED("The entitlements effective {0} were applied.");

    private final String message;

    GWLogCode(String message) {
        this.message = message;
    }

    /**
     * Example: UNABLE_TO_CLEAR_CACHE.params("timeout") gives "UNABLE_TO_CLEAR_CACHE: Unable to
     * clear the cache: timeout".
     */
    public String params(Object... params) {
        return name() + ": " + MessageFormat.format(message, params);
    }
}
