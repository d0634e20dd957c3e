package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host platform's operation result: the pks it succeeded for, and its errors. */
public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<ErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return isSuccess() ? "" : errors.size() + " error(s): ";
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<ErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addError(final String message) {
        errors.add(new ErrorInfo(message));
    }

    /** One error of the operation. */
    public static class ErrorInfo {
        private final String message;

        ErrorInfo(final String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
