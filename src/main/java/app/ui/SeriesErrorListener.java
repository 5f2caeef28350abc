package app.ui;

import android.util.Log;

import com.dalvaria.bobplayerdk.TvSeriesOneActivity;

public class SeriesErrorListener implements c.b.b.q.a {
        public SeriesErrorListener(TvSeriesOneActivity activity) {
        }

        @Override
        public void a(c.b.b.u error) {
            Log.d("TvSeriesOneActivity", "Volley error : " + error.getMessage());
        }
    }
