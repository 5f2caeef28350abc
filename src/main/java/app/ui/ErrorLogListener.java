package app.ui;

import c.b.a.a.a;

import com.dalvaria.bobplayerdk.HideMobileCatActivity;

public class ErrorLogListener implements c.b.b.q.a {
	public ErrorLogListener(HideMobileCatActivity activity) {
	}

	@Override
	public void a(c.b.b.u error) {
		a.a(error, a.a("Volley error : "), "mylog");
	}
}
