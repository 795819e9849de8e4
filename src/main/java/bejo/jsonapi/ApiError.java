/*
 * Describes a failed API call as an error category, a message and optional details. toString gives
 * only the message.
 */
package bejo.jsonapi;

public class ApiError {
    public String ErrorDetails;
    public ErrorType Error;
    public String ErrorMessage;

    public enum ErrorType {
        ERROR_UNKNOWN,
        ERROR_PARSING_OR_PROCESSING,
        ERROR_CONNERCTION,
        ERROR_JSON_READ
    }

    public ApiError() {
        this.ErrorMessage = "";
        this.ErrorDetails = "";
        this.Error = ErrorType.ERROR_UNKNOWN;
    }

    /**
     * Each constructor first sets the defaults and then overwrites them with its arguments, so
     * fields that are not passed stay as an empty string or ERROR_UNKNOWN.
     */
    public ApiError(ErrorType errorType, String message) {
        this.ErrorMessage = "";
        this.ErrorDetails = "";
        this.Error = ErrorType.ERROR_UNKNOWN;
        this.ErrorMessage = message;
        this.Error = errorType;
    }

    public ApiError(ErrorType errorType, String message, String details) {
        this.ErrorMessage = "";
        this.ErrorDetails = "";
        this.Error = ErrorType.ERROR_UNKNOWN;
        this.ErrorMessage = message;
        this.Error = errorType;
        this.ErrorDetails = details;
    }

    @Override
    public String toString() {
        return this.ErrorMessage;
    }
}
