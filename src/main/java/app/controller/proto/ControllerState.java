package app.controller.proto;

import app.controller.ControllerProfile;
import app.controller.ControllerStatus;
import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g0;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.l3;
import c.d.d.c.b.m3;
import c.d.d.c.b.r0;
import c.d.d.c.b.s;
import c.d.d.c.b.w;
import c.d.d.c.b.w1;

public final class ControllerState extends h3<ControllerState> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  public boolean isConnected = false;

  public boolean isTracking = false;

  public boolean touchpadPressed = false;

  public boolean triggerPressed = false;

  public boolean gripPressed = false;

  public boolean menuPressed = false;

  public boolean homePressed = false;

  public boolean appButtonPressed = false;

  public boolean isCharging = false;

  public PoseData pose = null;

  public boolean isAwake = false;

  public Integer status = ControllerStatus.NONE.value;

  public boolean isSupported = false;

  public boolean isCalibrated = false;

  public ControllerConfig config = null;

  public ControllerProfile lastProfile = null;

  public ControllerState() {
    g = null;
    f = -1;
  }

  @Override
  public final void a(f3 output) throws g3 {
    if ((presenceBits & 0x00000001) != 0) {
      output.a(1, isConnected);
    }
    if ((presenceBits & 0x00000002) != 0) {
      output.a(2, isTracking);
    }
    if ((presenceBits & 0x00000004) != 0) {
      output.a(3, touchpadPressed);
    }
    if ((presenceBits & 0x00000008) != 0) {
      output.a(4, triggerPressed);
    }
    if ((presenceBits & 0x00000010) != 0) {
      output.a(5, gripPressed);
    }
    if ((presenceBits & 0x00000020) != 0) {
      output.a(6, menuPressed);
    }
    if ((presenceBits & 0x00000040) != 0) {
      output.a(7, homePressed);
    }
    if ((presenceBits & 0x00000080) != 0) {
      output.a(8, appButtonPressed);
    }
    if ((presenceBits & 0x00000100) != 0) {
      output.a(9, isCharging);
    }
    if (pose != null) {
      output.a(10, pose);
    }
    if ((presenceBits & 0x00000200) != 0) {
      output.a(11, isAwake);
    }
    if (((presenceBits & 0x00000400) != 0 && status != null)) {
      output.a(12, status);
    }
    if ((presenceBits & 0x00000800) != 0) {
      output.a(13, isSupported);
    }
    if ((presenceBits & 0x00001000) != 0) {
      output.a(14, isCalibrated);
    }
    if (config != null) {
      output.a(15, config);
    }
    if (lastProfile != null) {
      // The lite message is written through a stream over the same buffer;
      // create it lazily or sync it with bytes written directly since.
      if (output.b == null) {
        output.b = s.a(output.a);
        output.c = output.a.position();
      } else if (output.c != output.a.position()) {
        output.b.b(output.a.array(), output.c, output.a.position() - output.c);
        output.c = output.a.position();
      }
      s stream = output.b;
      stream.a(16, lastProfile);
      stream.a();
      output.c = output.a.position();
    }
    super.a(output);
  }

  @Override
  public final int a() {
    int size = super.a();
    if ((presenceBits & 0x00000001) != 0) {
      size = c.b.a.a.a.a(1, 1, size);
    }
    if ((presenceBits & 0x00000002) != 0) {
      size = c.b.a.a.a.a(2, 1, size);
    }
    if ((presenceBits & 0x00000004) != 0) {
      size = c.b.a.a.a.a(3, 1, size);
    }
    if ((presenceBits & 0x00000008) != 0) {
      size = c.b.a.a.a.a(4, 1, size);
    }
    if ((presenceBits & 0x00000010) != 0) {
      size = c.b.a.a.a.a(5, 1, size);
    }
    if ((presenceBits & 0x00000020) != 0) {
      size = c.b.a.a.a.a(6, 1, size);
    }
    if ((presenceBits & 0x00000040) != 0) {
      size = c.b.a.a.a.a(7, 1, size);
    }
    if ((presenceBits & 0x00000080) != 0) {
      size = c.b.a.a.a.a(8, 1, size);
    }
    if ((presenceBits & 0x00000100) != 0) {
      size = c.b.a.a.a.a(9, 1, size);
    }
    if (pose != null) {
      size += f3.b(10, pose);
    }
    if ((presenceBits & 0x00000200) != 0) {
      size = c.b.a.a.a.a(11, 1, size);
    }
    if (((presenceBits & 0x00000400) != 0 && status != null)) {
      size += f3.b(12, status);
    }
    if ((presenceBits & 0x00000800) != 0) {
      size = c.b.a.a.a.a(13, 1, size);
    }
    if ((presenceBits & 0x00001000) != 0) {
      size = c.b.a.a.a.a(14, 1, size);
    }
    if (config != null) {
      size += f3.b(15, config);
    }
    if (lastProfile != null) {
      int tagSize = s.f(16);
      size += s.a(lastProfile) + tagSize;
    }
    return size;
  }

  @Override
  public final m3 a(e3 input) {
    try {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            return this;
          case 8:
            {
              isConnected = input.b();
              presenceBits |= 0x00000001;
              break;
            }
          case 16:
            {
              isTracking = input.b();
              presenceBits |= 0x00000002;
              break;
            }
          case 24:
            {
              touchpadPressed = input.b();
              presenceBits |= 0x00000004;
              break;
            }
          case 32:
            {
              triggerPressed = input.b();
              presenceBits |= 0x00000008;
              break;
            }
          case 40:
            {
              gripPressed = input.b();
              presenceBits |= 0x00000010;
              break;
            }
          case 48:
            {
              menuPressed = input.b();
              presenceBits |= 0x00000020;
              break;
            }
          case 56:
            {
              homePressed = input.b();
              presenceBits |= 0x00000040;
              break;
            }
          case 64:
            {
              appButtonPressed = input.b();
              presenceBits |= 0x00000080;
              break;
            }
          case 72:
            {
              isCharging = input.b();
              presenceBits |= 0x00000100;
              break;
            }
          case 82:
            {
              if (pose == null) {
                pose = new PoseData();
              }
              input.a(pose);
              break;
            }
          case 88:
            {
              isAwake = input.b();
              presenceBits |= 0x00000200;
              break;
            }
          case 96:
            {
              presenceBits |= 0x00000400;
              int savedStatusPos = input.h();
              int valueInt = input.d();
              switch (valueInt) {
                case 0:
                case 1:
                case 2:
                  status = valueInt;
                  break;
                default:
                  // Unknown enum value: rewind and keep it as an unknown field.
                  input.a(savedStatusPos, input.g);
                  a(input, tag);
                  break;
              }
              break;
            }
          case 104:
            {
              isSupported = input.b();
              presenceBits |= 0x00000800;
              break;
            }
          case 112:
            {
              isCalibrated = input.b();
              presenceBits |= 0x00001000;
              break;
            }
          case 122:
            {
              if (config == null) {
                config = new ControllerConfig();
              }
              input.a(config);
              break;
            }
          case 130:
            {
              w1 parser = ControllerProfile.DEFAULT_INSTANCE.d();
              g0 parsed;
              try {
                parsed = (g0) input.i().a(parser, w.b());
                input.b(input.g);
              } catch (r0 e) {
                throw new l3("", e);
              }
              ControllerProfile profile = (ControllerProfile) parsed;
              g0 previous = lastProfile;
              if (previous != null) {
                // Merge the new message into the one already present.
                g0.a builder = (ControllerProfile.Builder) previous.i_4();
                builder.a(profile);
                profile = (ControllerProfile) builder.b();
              }
              lastProfile = profile;
              break;
            }
          default:
            {
              if (!super.a(input, tag)) {
                return this;
              }
              break;
            }
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final ControllerState clone() {
    ControllerState copy;
    try {
      copy = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    if (pose != null) {
      copy.pose = pose.clone();
    }
    if (config != null) {
      copy.config = config.clone();
    }
    if (lastProfile != null) {
      copy.lastProfile = lastProfile;
    }
    return copy;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
