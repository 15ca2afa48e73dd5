/*
 * Pairs a response code with a message; success means exactly code 0, so every non-zero code
 * counts as failure, whether positive from the service or negative.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

/**
 * The outcome of a billing operation: the service's response code (0 = OK, negative codes come from
 * BillingHelper) and a message.
 */
public class BillingResult {

    public int responseCode;
    public String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
