/*
 * Holds the package name of a foreground app, as ForegroundAppChecker reports it. It is set once
 * in the constructor.
 */
package lab.bucket.tools.com.foregroundappchecker.models;

public class App {

    private String packageName;

    public App(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
