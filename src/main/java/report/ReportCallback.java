/*
 * onSuccess receives the reply string from ReportApi; onFailed receives the error message.
 */
package report;

public interface ReportCallback {

    void onSuccess(Object data);

    void onFailed(String msg);
}
