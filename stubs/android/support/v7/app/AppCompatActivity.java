// Stand-in for the support library's AppCompatActivity, which is served only as AARs.
// The app calls only members that android.app.Activity has, so this is all it needs.
package android.support.v7.app;

public class AppCompatActivity extends android.app.Activity {
}
