/*
 * Holds an error as an exception class name and a message. toString writes it as [class] message,
 * and parse reads that form back.
 */
package app.download2;

import android.text.TextUtils;

import com.lanvilor.sdk.exceptions.WaitForWiFiConnectionException;

import text.MessageBuilder;

public class TaskError {

    private final String className;
    private final String message;

    public TaskError(Exception e) {
        className = e.getClass().getName();
        message = e.getLocalizedMessage();
    }

    public TaskError(String className, String message) {
        this.className = className;
        this.message = message;
    }

    public static TaskError parse(String taskError) {
        if(!TextUtils.isEmpty(taskError)) {
            // Splits at the first ']' and skips the space after it, so "[java.io.IOException] disk
            // full" gives class java.io.IOException and message "disk full". Null or empty input
            // gives null.
            int indexOfClassEnd = taskError.indexOf("]");
            String classError = taskError.substring(1, indexOfClassEnd);
            String message = taskError.substring(indexOfClassEnd + 2);
            return new TaskError(classError, message);
        }
        return null;
    }

    public static TaskError waitForWifi() {
        return new TaskError(WaitForWiFiConnectionException.class.getName(), "Waiting for Wi-Fi");
    }


    public Class getErrorClass() throws ClassNotFoundException {
        // Throws ClassNotFoundException when the stored name does not match a loadable class.
        return Class.forName(className);
    }

    public String getClassName() {
        return className;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return MessageBuilder.create("[").append(className).append("] ").append(message).toString();
    }

}
