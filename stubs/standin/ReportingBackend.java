/*
 * Stand-in for the analytics and client-event reporting backend, which cannot be reached here.
 * Each event it is handed is written to the log under the tag "ReportingBackend".
 */
package standin;

import android.util.Log;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ReportingBackend {

    @Inject
    public ReportingBackend() {}

    public void report(Map<String, String> event) {
        Log.i("ReportingBackend", event.toString());
    }
}
