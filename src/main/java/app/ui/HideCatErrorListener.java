package app.ui;

import com.dalvaria.bobplayerdk.HideCatActivity;

public class HideCatErrorListener implements c.b.b.q.a {
        public final HideCatActivity activity;

        public HideCatErrorListener(HideCatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a(c.b.b.u error) {
            error.printStackTrace();
            activity.hideConnectingIndicator();
        }
    }
