package app.controller.proto;

import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.m3;
import c.d.d.c.b.o3;

public final class PoseData extends h3<PoseData> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  public float x = 0.0f;

  public float y = 0.0f;

  public float z = 0.0f;

  public float[] rotation = o3.b;

  public float[] translation = o3.b;

  public float radius = 0.0f;

  public float pitch = 0.0f;

  public float yaw = 0.0f;

  public boolean isValid = true;

  public PoseData() {
    g = null;
    f = -1;
  }

  @Override
  public final void a(f3 output) throws g3 {
    if ((presenceBits & 0x00000001) != 0) {
      output.a(1, x);
    }
    if ((presenceBits & 0x00000002) != 0) {
      output.a(2, y);
    }
    if ((presenceBits & 0x00000004) != 0) {
      output.a(3, z);
    }
    if (rotation != null && rotation.length > 0) {
      for (int i = 0; i < rotation.length; ++i) {
        output.a(4, rotation[i]);
      }
    }
    if (translation != null && translation.length > 0) {
      for (int i = 0; i < translation.length; ++i) {
        output.a(5, translation[i]);
      }
    }
    if ((presenceBits & 0x00000008) != 0) {
      output.a(6, radius);
    }
    if ((presenceBits & 0x00000010) != 0) {
      output.a(7, pitch);
    }
    if ((presenceBits & 0x00000020) != 0) {
      output.a(8, yaw);
    }
    if ((presenceBits & 0x00000040) != 0) {
      output.a(9, isValid);
    }
    super.a(output);
  }

  @Override
  public final int a() {
    int size = super.a();
    if ((presenceBits & 0x00000001) != 0) {
      size = c.b.a.a.a.a(1, 4, size);
    }
    if ((presenceBits & 0x00000002) != 0) {
      size = c.b.a.a.a.a(2, 4, size);
    }
    if ((presenceBits & 0x00000004) != 0) {
      size = c.b.a.a.a.a(3, 4, size);
    }
    if (rotation != null && rotation.length > 0) {
      size += (1 * rotation.length) + (4 * rotation.length);
    }
    if (translation != null && translation.length > 0) {
      size += (1 * translation.length) + (4 * translation.length);
    }
    if ((presenceBits & 0x00000008) != 0) {
      size = c.b.a.a.a.a(6, 4, size);
    }
    if ((presenceBits & 0x00000010) != 0) {
      size = c.b.a.a.a.a(7, 4, size);
    }
    if ((presenceBits & 0x00000020) != 0) {
      size = c.b.a.a.a.a(8, 4, size);
    }
    if ((presenceBits & 0x00000040) != 0) {
      size = c.b.a.a.a.a(9, 1, size);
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
        case 13:
          {
            x = Float.intBitsToFloat(input.f());
            presenceBits |= 0x00000001;
            break;
          }
        case 21:
          {
            y = Float.intBitsToFloat(input.f());
            presenceBits |= 0x00000002;
            break;
          }
        case 29:
          {
            z = Float.intBitsToFloat(input.f());
            presenceBits |= 0x00000004;
            break;
          }
        case 34:
          {
            // Packed encoding.
            int length = input.d();
            int limit = input.c(length);
            int arrayLength = length / 4;
            float[] values = new float[arrayLength + (rotation == null ? 0 : rotation.length)];
            if (rotation != null) {
              System.arraycopy(rotation, 0, values, 0, rotation.length);
            }
            for (int i = values.length - arrayLength; i < values.length; i++) {
              values[i] = Float.intBitsToFloat(input.f());
            }
            input.h = limit;
            input.j();
            rotation = values;
            break;
          }
        case 37:
          {
            // Unpacked encoding: consecutive tagged values.
            int arrayLength = o3.a(input, 37);
            float[] values = new float[arrayLength + (rotation == null ? 0 : rotation.length)];
            if (rotation != null) {
              System.arraycopy(rotation, 0, values, 0, rotation.length);
            }
            int i = values.length - arrayLength;
            for (; i < values.length - 1; i++) {
              values[i] = Float.intBitsToFloat(input.f());
              input.a();
            }
            values[i] = Float.intBitsToFloat(input.f());
            rotation = values;
            break;
          }
        case 42:
          {
            // Packed encoding.
            int length = input.d();
            int limit = input.c(length);
            int arrayLength = length / 4;
            float[] values = new float[arrayLength + (translation == null ? 0 : translation.length)];
            if (translation != null) {
              System.arraycopy(translation, 0, values, 0, translation.length);
            }
            for (int i = values.length - arrayLength; i < values.length; i++) {
              values[i] = Float.intBitsToFloat(input.f());
            }
            input.h = limit;
            input.j();
            translation = values;
            break;
          }
        case 45:
          {
            // Unpacked encoding: consecutive tagged values.
            int arrayLength = o3.a(input, 45);
            float[] values = new float[arrayLength + (translation == null ? 0 : translation.length)];
            if (translation != null) {
              System.arraycopy(translation, 0, values, 0, translation.length);
            }
            int i = values.length - arrayLength;
            for (; i < values.length - 1; i++) {
              values[i] = Float.intBitsToFloat(input.f());
              input.a();
            }
            values[i] = Float.intBitsToFloat(input.f());
            translation = values;
            break;
          }
        case 53:
          {
            radius = Float.intBitsToFloat(input.f());
            presenceBits |= 0x00000008;
            break;
          }
        case 61:
          {
            pitch = Float.intBitsToFloat(input.f());
            presenceBits |= 0x00000010;
            break;
          }
        case 69:
          {
            yaw = Float.intBitsToFloat(input.f());
            presenceBits |= 0x00000020;
            break;
          }
        case 72:
          {
            isValid = input.b();
            presenceBits |= 0x00000040;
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
  public final PoseData clone() {
    PoseData copy;
    try {
      copy = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    if (rotation != null && rotation.length > 0) {
      copy.rotation = (float[]) rotation.clone();
    }
    if (translation != null && translation.length > 0) {
      copy.translation = (float[]) translation.clone();
    }
    return copy;
  }
}
