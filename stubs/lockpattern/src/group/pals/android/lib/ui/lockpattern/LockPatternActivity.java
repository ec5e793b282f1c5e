/*
 * Stand-in for the lock-pattern library's LockPatternActivity, written for this project from its
 * callers (activity/MainActivity, fragment/ParentAccountOptionsFragment).
 */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Creates a pattern: the user taps cells of a 3x3 grid in order, presses Continue, taps the same
 * cells again and presses Confirm. The result is RESULT_OK with the pattern in EXTRA_PATTERN (a
 * char[] of the cell numbers '1'..'9' in tap order); back gives RESULT_CANCELED.
 * With ACTION_COMPARE_PATTERN the user draws once and presses Continue: RESULT_OK when it equals
 * the EXTRA_PATTERN given, RESULT_FAILED otherwise. When EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN holds
 * an Intent, a "Forgot pattern" button starts it and closes this screen (RESULT_CANCELED).
 */
public class LockPatternActivity extends Activity {

    public static final String ACTION_CREATE_PATTERN = "group.pals.android.lib.ui.lockpattern.create_pattern";
    public static final String ACTION_COMPARE_PATTERN = "group.pals.android.lib.ui.lockpattern.compare_pattern";
    public static final String EXTRA_PATTERN = "group.pals.android.lib.ui.lockpattern.pattern";
    public static final String EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN = "group.pals.android.lib.ui.lockpattern.intent_activity_forgot_pattern";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;

    private final StringBuilder entered = new StringBuilder();
    private String firstPattern;
    private TextView tvPrompt;
    private TextView tvPattern;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tvPrompt = new TextView(this);
        tvPrompt.setText("Draw an unlock pattern");
        root.addView(tvPrompt);
        tvPattern = new TextView(this);
        root.addView(tvPattern);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 1; i <= 9; i++) {
            final Button cell = new Button(this);
            cell.setText(String.valueOf(i));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entered.append(cell.getText());
                    tvPattern.setText(entered);
                }
            });
            grid.addView(cell);
        }
        root.addView(grid);

        btnNext = new Button(this);
        btnNext.setText("Continue");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        root.addView(btnNext);

        final Intent forgot = getIntent().getParcelableExtra(EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN);
        if (forgot != null) {
            Button btnForgot = new Button(this);
            btnForgot.setText("Forgot pattern");
            btnForgot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(forgot);
                    finish();
                }
            });
            root.addView(btnForgot);
        }
        setContentView(root);
    }

    private void next() {
        String pattern = entered.toString();
        entered.setLength(0);
        tvPattern.setText("");
        if (pattern.length() == 0) {
            return;
        }
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            char[] saved = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            setResult(saved != null && pattern.equals(new String(saved)) ? RESULT_OK : RESULT_FAILED);
            finish();
        } else if (firstPattern == null) {
            firstPattern = pattern;
            tvPrompt.setText("Draw the pattern again to confirm");
            btnNext.setText("Confirm");
        } else if (firstPattern.equals(pattern)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_PATTERN, pattern.toCharArray());
            setResult(RESULT_OK, data);
            finish();
        } else {
            firstPattern = null;
            tvPrompt.setText("The patterns differ. Draw an unlock pattern");
            btnNext.setText("Continue");
        }
    }
}
