package app.ui;

import com.dalvaria.bobplayerdk.HideCatActivity;

public class HideCatErrorHandler implements c.b.b.q.a {
        public final HideCatActivity activity;

        public HideCatErrorHandler(HideCatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a(c.b.b.u error) {
            error.printStackTrace();
            this.activity.hideConnectingIndicator();
        }
    }
