package app.controller.proto;

import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.m3;

public final class ControllerInfo extends h3<ControllerInfo> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  public int handedness = 0;

  public ControllerState controller = null;

  public ControllerInfo() {
    g = null;
    f = -1;
  }

  @Override
  public final void a(f3 output) throws g3 {
    if ((presenceBits & 0x00000001) != 0) {
      output.a(1, handedness);
    }
    if (controller != null) {
      output.a(2, controller);
    }
    super.a(output);
  }

  @Override
  public final int a() {
    int size = super.a();
    if ((presenceBits & 0x00000001) != 0) {
      size += f3.b(1, handedness);
    }
    if (controller != null) {
      size += f3.b(2, controller);
    }
    return size;
  }

  @Override
  public final m3 a(e3 input) {
    while (true) {
      int tag = input.a();
      switch (tag) {
        case 0:
          return this;
        case 8:
          {
            presenceBits |= 0x00000001;
            int savedHandednessPos = input.h();
            try {
              int value = input.d();
              if (value < 0 || value > 1) {
                throw new IllegalArgumentException(
                    new StringBuilder(42)
                        .append(value)
                        .append(" is not a valid enum Handedness")
                        .toString());
              }
              handedness = value;
              presenceBits |= 0x00000001;
            } catch (IllegalArgumentException e) {
              // Unknown enum value: rewind and keep it as an unknown field.
              input.a(savedHandednessPos, input.g);
              a(input, tag);
            }
            break;
          }
        case 18:
          {
            if (controller == null) {
              controller = new ControllerState();
            }
            input.a(controller);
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
  }

  @Override
  public final ControllerInfo clone() {
    ControllerInfo copy;
    try {
      copy = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    if (controller != null) {
      copy.controller = controller.clone();
    }
    return copy;
  }
}
