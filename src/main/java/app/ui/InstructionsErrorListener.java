package app.ui;

import com.dalvaria.bobplayerdk.InstructionsActivity;

public class InstructionsErrorListener implements c.b.b.q.a {
        public final InstructionsActivity activity;

        public InstructionsErrorListener(InstructionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a(c.b.b.u error) {
            error.printStackTrace();
            InstructionsActivity.startStreamFetch(this.activity);
        }
    }
