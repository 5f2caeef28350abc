package app.controller.proto;

import app.controller.ControllerConfigurationType;
import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.m3;

public final class ControllerConfig extends h3<ControllerConfig> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  public Integer type = ControllerConfigurationType.GVR_CONTROLLER_CONFIGURATION_UNKNOWN.value;

  public ControllerConfig() {
    g = null;
    f = -1;
  }

  @Override
  public final void a(f3 output) throws g3 {
    if (((presenceBits & 0x00000001) != 0 && type != null)) {
      output.a(1, type);
    }
    super.a(output);
  }

  @Override
  public final int a() {
    int size = super.a();
    if (((presenceBits & 0x00000001) != 0 && type != null)) {
      size += f3.b(1, type);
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
            int savedTypePos = input.h();
            int valueInt = input.d();
            switch (valueInt) {
              case 0:
              case 1:
              case 2:
              case 3:
                type = valueInt;
                break;
              default:
                // Unknown enum value: rewind and keep it as an unknown field.
                input.a(savedTypePos, input.g);
                a(input, tag);
                break;
            }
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
  public final ControllerConfig clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
