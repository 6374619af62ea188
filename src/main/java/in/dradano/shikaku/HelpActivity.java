package in.dradano.shikaku;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The rules of the puzzle and how to play it here.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
