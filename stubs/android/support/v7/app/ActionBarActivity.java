// Stands in for android.support.v7.app.ActionBarActivity (appcompat-v7 before 22.1, since renamed AppCompatActivity).
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
