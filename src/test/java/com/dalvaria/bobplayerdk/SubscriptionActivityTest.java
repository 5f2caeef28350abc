package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.playsupremetvapk.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it.
     */
    @Test
    public void blocksWithADialogShowingTheDeviceKeyAndMac() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SubscriptionActivity.class).putExtra("key", "123456");
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The label text and the key are joined with no separator between them.
        assertEquals(app.getString(R.string.device_key) + "123456", ((TextView) dialog.findViewById(R.id.device_key)).getText().toString());
        // A MAC id must be produced even under Robolectric, or the second label would show only
        // its prefix.
        assertFalse(subscription.macId.isEmpty());
        assertEquals(app.getString(R.string.mac_id) + subscription.macId, ((TextView) dialog.findViewById(R.id.mac_idis)).getText().toString());
    }
}
