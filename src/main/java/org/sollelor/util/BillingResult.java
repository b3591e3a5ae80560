/*
 * Pairs a response code with a message that carries the code's readable name. Success means code 0
 * alone, so every helper code and every store code other than 0 counts as a failure.
 */
package org.sollelor.util;

/**
 * The outcome of a billing operation: an In-app Billing v3 response code, or one of the helper's own
 * negative codes, with a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        // A null or blank message is replaced by the code's name; any other message gets the name
        // appended. For example, (6, "Problem purchasing item.") gives "Problem purchasing item.
        // (response: 6:Error)".
        if (message == null || message.trim().length() == 0) {
            this.message = describe(response);
        } else {
            this.message = message + " (response: " + describe(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The code's name is already part of the message, so it is not added again here.
        return "BillingResult: " + message;
    }

    /** A readable name for a response code. */
    private static String describe(int code) {
        // Store codes 0 to 8 and the helper's eight negative codes each have a fixed name of the
        // form "code:name".
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Service Unavailable";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case BillingHelper.REMOTE_EXCEPTION: return "-1001:Remote exception";
            case BillingHelper.BAD_RESPONSE: return "-1002:Bad response received";
            case BillingHelper.VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case BillingHelper.SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case BillingHelper.USER_CANCELLED: return "-1005:User cancelled";
            case BillingHelper.UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case BillingHelper.MISSING_TOKEN: return "-1007:Missing token";
            case BillingHelper.UNKNOWN_ERROR: return "-1008:Unknown error";
            // A code with no case keeps its number, so 9 gives "9:Unknown".
            default: return code + ":Unknown";
        }
    }
}
