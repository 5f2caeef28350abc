package app.controller.proto;

import app.common.FieldSizes;
import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.m3;
import c.d.d.c.b.o3;

public final class Curve extends h3<Curve> implements Cloneable {
  /**
   * Bits of the optional fields that have been set
   */
  public int presence;
  public float exposure;
  public float saturation;
  public float temperature;
  public float[] curvePoints;

  public Curve() {
    this.presence = 0;
    this.exposure = 0.0F;
    this.saturation = 0.0F;
    this.temperature = 0.0F;
    this.curvePoints = o3.b;
    this.g = null;
    this.f = -1;
  }

  @Override
  public final m3 a(e3 input) {
    while (true) {
      int i = input.a();
      switch (i) {
        case 0:
          return this;
        case 13:
          this.exposure = Float.intBitsToFloat(input.f());
          this.presence = (0x1 | this.presence);
          continue;
        case 21:
          this.saturation = Float.intBitsToFloat(input.f());
          this.presence = (0x2 | this.presence);
          continue;
        case 29:
          this.temperature = Float.intBitsToFloat(input.f());
          this.presence = (0x4 | this.presence);
          continue;
        case 34: {
          // packed floats
          int length = input.d();
          int limit = input.c(length);
          int count = length / 4;
          float[] values = this.curvePoints;
          int k;
          if (values == null) {
            k = 0;
          } else {
            k = values.length;
          }
          values = new float[count + k];
          if (k != 0)
            System.arraycopy(this.curvePoints, 0, values, 0, k);
          for (; k < values.length; ++k) {
            values[k] = Float.intBitsToFloat(input.f());
          }
          this.curvePoints = values;
          input.h = limit;
          input.j();
          continue;
        }
        case 37: {
          // unpacked floats, one tag each
          int count = o3.a(input, 37);
          float[] values = this.curvePoints;
          int k;
          if (values == null) {
            k = 0;
          } else {
            k = values.length;
          }
          values = new float[count + k];
          if (k != 0)
            System.arraycopy(this.curvePoints, 0, values, 0, k);
          for (; k < values.length - 1; ++k) {
            values[k] = Float.intBitsToFloat(input.f());
            input.a();
          }
          values[k] = Float.intBitsToFloat(input.f());
          this.curvePoints = values;
          continue;
        }
        default:
          if (!super.a(input, i)) {
            return this;
          }
          continue;
      }
    }
  }

  @Override
  public final int a() {
    int i = super.a();
    if ((0x1 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(1, 4, i);
    if ((0x2 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(2, 4, i);
    if ((0x4 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(3, 4, i);
    int k;
    if ((this.curvePoints != null) && (this.curvePoints.length > 0)) {
      k = 4 * this.curvePoints.length;
      i += k + f3.e(k) + 1;
    }
    return i;
  }

  @Override
  public final void a(f3 output)
          throws g3 {
    if ((0x1 & this.presence) != 0)
      output.a(1, this.exposure);
    if ((0x2 & this.presence) != 0)
      output.a(2, this.saturation);
    if ((0x4 & this.presence) != 0)
      output.a(3, this.temperature);
    if ((this.curvePoints != null) && (this.curvePoints.length > 0)) {
      int k = 4 * this.curvePoints.length;
      output.a(34);
      output.a(k);
      for (int i = 0; i < this.curvePoints.length; ++i)
        output.a(this.curvePoints[i]);
    }
    super.a(output);
  }

  @Override
  public final Curve clone() {
    try {
      Curve copy = (Curve) super.clone();
      if ((this.curvePoints != null) && (this.curvePoints.length > 0)) {
        copy.curvePoints = ((float[]) this.curvePoints.clone());
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
