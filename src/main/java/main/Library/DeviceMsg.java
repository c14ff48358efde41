/*
 * Declares two one-method callbacks, one for info messages and one for errors.
 */
package main.Library;

public interface DeviceMsg {
    interface onMessageInfo {
        void MessageShowInfo(String Msg);
    }

    interface onErrorInfo {
        void ShowErrorInfo(String Error);
    }
}
