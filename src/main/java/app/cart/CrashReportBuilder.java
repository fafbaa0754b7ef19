/*
 * Builds the subject and the plain-text body of a report about a project whose data failed to
 * load. The body has one labelled line each for user, a fixed version, product, project title and
 * exception cause.
 */
package app.cart;

import app.member.model.AccountSession;
import app.util2.AppUtils;

import hd.tintint.l.android.modal.Project;

public class CrashReportBuilder {
    public static String getErrorReportSubject() {
        return "[Example Developer] Android 作品資料讀取異常";
    }

    public static String buildErrorReport(Project project, Exception e) {
        String product = (!AppUtils.isNullOrNullString(project.product)) ? project.product : "";
        String title   = (!AppUtils.isNullOrNullString(project.title))   ? project.title : "";
        // Only the cause is reported, not the exception itself; an exception without a cause
        // leaves that line empty.
        String cause   = (e != null && e.getCause() != null)            ? e.getCause().toString() : "";
        
        return  "User: " + AccountSession.INSTANCE.getUsername() + "\n"
               +"Version: Android 3.8.8\n"
               +"Product: " + product + "\n"
               +"Project: " + title   + "\n"
               +"Exception: " + cause;
    }
}
