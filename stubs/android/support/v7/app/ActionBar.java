// Replacement for the support library's ActionBar (not on Maven Central): the called members, over the framework's.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the bar. */
    public void a() {
        bar.show();
    }

    /** Makes the home button clickable. */
    public void b() {
        bar.setHomeButtonEnabled(true);
    }

    /** Shows Up on the home button. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Shows the title. */
    public void b(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** Shows the custom view. */
    public void c(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void a(int titleRes) {
        bar.setTitle(titleRes);
    }
}
