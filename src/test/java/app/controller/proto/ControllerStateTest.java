package app.controller.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.controller.ControllerProfile;
import com.google.protobuf.nano.MessageNano;
import org.junit.Test;

public class ControllerStateTest {

  @Test
  public void controllerStateRoundTrips() throws Exception {
    ControllerState state = new ControllerState();
    state.isConnected = true;
    state.triggerPressed = true;
    state.status = 2;
    state.presenceBits = 0x00000001 | 0x00000008 | 0x00000400;
    state.pose = new PoseData();
    state.pose.x = 1.5f;
    state.pose.presenceBits = 0x00000001;
    state.pose.rotation = new float[] {0.1f, 0.2f, 0.3f, 0.4f};
    state.config = new ControllerConfig();
    state.config.type = 3;
    state.config.presenceBits = 0x00000001;
    // lastProfile is compared byte for byte after the round trip, so parsing and re-encoding these
    // bytes must give them back unchanged.
    byte[] profile = {8, 42};
    state.lastProfile = ControllerProfile.parseFrom(profile);

    // Parsing into a fresh message means every value asserted below came through the bytes.
    ControllerState parsed = MessageNano.mergeFrom(new ControllerState(), MessageNano.toByteArray(state));

    assertTrue(parsed.isConnected);
    assertTrue(parsed.triggerPressed);
    // Never set on the source, so it must read back false.
    assertFalse(parsed.menuPressed);
    assertEquals(Integer.valueOf(2), parsed.status);
    assertEquals(1.5f, parsed.pose.x, 0f);
    assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, 0.4f}, parsed.pose.rotation, 0f);
    assertEquals(Integer.valueOf(3), parsed.config.type);
    assertArrayEquals(profile, parsed.lastProfile.toByteArray());
  }

  @Test
  public void adjustmentsRoundTripPackedFloatsAndNestedMessage() throws Exception {
    Adjustments adjustments = new Adjustments();
    adjustments.name = "warm";
    adjustments.brightness = 0.75f;
    adjustments.mode = 3;
    adjustments.presence = 0x1 | 0x4 | 0x80;
    adjustments.weights = new float[] {1f, 2f, 3f};
    // An empty nested message is still written, so the parsed copy has a non-null detail.
    adjustments.detail = new Detail();

    byte[] bytes = MessageNano.toByteArray(adjustments);
    Adjustments parsed = MessageNano.mergeFrom(new Adjustments(), bytes);

    assertEquals("warm", parsed.name);
    assertEquals(0.75f, parsed.brightness, 0f);
    assertEquals(Integer.valueOf(3), parsed.mode);
    assertArrayEquals(new float[] {1f, 2f, 3f}, parsed.weights, 0f);
    assertTrue(parsed.detail != null);
    // The parsed message must serialize to exactly as many bytes as it was read from, packed
    // floats and empty nested message included.
    assertEquals(bytes.length, parsed.getSerializedSize());
  }
}
